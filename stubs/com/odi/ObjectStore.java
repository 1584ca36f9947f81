/*
 * Stand-in for the object database library that is not served: a small working replacement with
 * only the members the storage calls. Not the vendor's code.
 */
package com.odi;

public final class ObjectStore {
	private ObjectStore() {
	}

	/**
	 * Here an object is stored while it can be reached from a root, so once the caller has removed
	 * it from its set there is nothing left to free.
	 */
	public static void destroy(Object object) {
	}
}
