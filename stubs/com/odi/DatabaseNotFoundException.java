/*
 * Stand-in for the object database library that is not served: a small working replacement with
 * only the members the storage calls. Not the vendor's code.
 */
package com.odi;

/**
 * No database file is at the path that was opened.
 */
public class DatabaseNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 0L;

	public DatabaseNotFoundException(String message) {
		super(message);
	}
}
