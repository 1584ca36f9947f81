/*
 * Stand-in for the object database library that is not served: a small working replacement with
 * only the members the storage calls. Not the vendor's code.
 */
package com.odi;

import java.util.LinkedHashSet;

/**
 * A unit of work that threads join; it has at most one transaction at a time, which covers the
 * databases opened in the session.
 */
public class Session {
	private static final ThreadLocal CURRENT = new ThreadLocal();

	Transaction m_transaction;
	final LinkedHashSet m_databases = new LinkedHashSet();

	public static Session create(String host, java.util.Properties properties) {
		return new Session();
	}

	/**
	 * The session the calling thread has joined, or null.
	 */
	public static Session getCurrent() {
		return (Session)CURRENT.get();
	}

	public static void leave() {
		CURRENT.remove();
	}

	public void join() {
		CURRENT.set(this);
	}

	public boolean inTransaction() {
		return m_transaction != null;
	}

	public Transaction currentTransaction() {
		return m_transaction;
	}

	/**
	 * Aborts an open transaction and leaves the session.
	 */
	public void terminate() {
		if (m_transaction != null)
			m_transaction.abort();
		if (getCurrent() == this)
			leave();
	}
}
