/*
 * Stand-in for the object database library that is not served: a small working replacement with
 * only the members the storage calls. Not the vendor's code.
 */
package com.odi;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A transaction of the calling thread's session. Commit writes the session's databases to their
 * files; abort puts them back as they were at their last commit.
 */
public class Transaction {
	private final Session m_session;
	private final int m_type;

	private Transaction(Session session, int type) {
		m_session = session;
		m_type = type;
	}

	public static Transaction begin(int type) {
		Session session = Session.getCurrent();
		if (session == null)
			throw new IllegalStateException("The thread has joined no session.");
		if (session.m_transaction != null)
			throw new IllegalStateException("The session already has a transaction.");
		session.m_transaction = new Transaction(session, type);
		return session.m_transaction;
	}

	public static Transaction current() {
		Session session = Session.getCurrent();
		if (session == null || session.m_transaction == null)
			throw new IllegalStateException("No transaction is in progress.");
		return session.m_transaction;
	}

	public int getType() {
		return m_type;
	}

	public void commit(int retain) {
		Iterator databases = new ArrayList(m_session.m_databases).iterator();
		while (databases.hasNext())
			((Database)databases.next()).commit();
		end();
	}

	public void abort() {
		abort(0);
	}

	public void abort(int retain) {
		Iterator databases = new ArrayList(m_session.m_databases).iterator();
		while (databases.hasNext())
			((Database)databases.next()).abort();
		end();
	}

	private void end() {
		if (m_session.m_transaction == this)
			m_session.m_transaction = null;
	}

	public String toString() {
		return "Transaction type " + m_type;
	}
}
