/*
 * Stand-in for the object database library that is not served: a small working replacement with
 * only the members the storage calls. Not the vendor's code.
 */
package com.odi;

/**
 * The database has no root of the name asked for.
 */
public class DatabaseRootNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 0L;

	public DatabaseRootNotFoundException(String message) {
		super(message);
	}
}
