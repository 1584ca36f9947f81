/*
 * Stand-in for the object database library that is not served: a small working replacement with
 * only the members the storage calls. Not the vendor's code.
 */
package com.odi;

import com.odi.util.OSTreeSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A database file holding named roots and all that can be reached from them. Its objects live in
 * memory while it is open; every session that opens the same path shares them. The file holds the
 * roots as they were at the last commit.
 */
public class Database {
	private static final HashMap OPEN = new HashMap();

	private final String m_path;
	private HashMap m_roots = new HashMap();
	private byte[] m_committed;
	private int m_openCount;

	private Database(String path) {
		m_path = path;
	}

	public static synchronized Database open(String path, int mode, HashMap params) {
		Database db = (Database)OPEN.get(path);
		if (db == null) {
			File file = new File(path);
			if (!file.isFile())
				throw new DatabaseNotFoundException("No database at " + path);
			db = new Database(path);
			try {
				db.m_committed = Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read database " + path, e);
			}
			db.m_roots = db.committedRoots();
			OPEN.put(path, db);
		}
		return db.opened();
	}

	public static synchronized Database create(String path, int mode, HashMap params) {
		Database db = new Database(path);
		OPEN.put(path, db);
		db.commit();
		return db.opened();
	}

	private Database opened() {
		m_openCount++;
		Session.getCurrent().m_databases.add(this);
		return this;
	}

	public synchronized Object getRoot(String name) {
		if (!m_roots.containsKey(name))
			throw new DatabaseRootNotFoundException("No root " + name + " in " + m_path);
		return m_roots.get(name);
	}

	public synchronized void createRoot(String name, Object root) {
		m_roots.put(name, root);
	}

	public synchronized void show(PrintStream out, boolean verbose, boolean showObjects) {
		out.println("Database " + m_path);
		Iterator roots = m_roots.entrySet().iterator();
		while (roots.hasNext()) {
			Map.Entry root = (Map.Entry)roots.next();
			out.println("  root " + root.getKey() + ": " + root.getValue());
		}
	}

	public synchronized void backup(String path) {
		try {
			Files.copy(new File(m_path).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot back up database " + m_path + " to " + path, e);
		}
	}

	/**
	 * Leaves the calling session; the last close drops what was not committed.
	 */
	public void close() {
		synchronized (Database.class) {
			Session session = Session.getCurrent();
			if (session != null)
				session.m_databases.remove(this);
			if (--m_openCount <= 0)
				OPEN.remove(m_path);
		}
	}

	synchronized void commit() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(m_roots);
			out.close();
			File file = new File(m_path);
			File temp = new File(m_path + ".new");
			Files.write(temp.toPath(), bytes.toByteArray());
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			m_committed = bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write database " + m_path, e);
		}
	}

	/**
	 * Sets of the roots keep their identity, since callers hold them across transactions; their
	 * contents go back to the last commit.
	 */
	synchronized void abort() {
		HashMap committed = committedRoots();
		HashMap roots = new HashMap();
		Iterator names = committed.keySet().iterator();
		while (names.hasNext()) {
			Object name = names.next();
			Object live = m_roots.get(name);
			Object saved = committed.get(name);
			if (live instanceof OSTreeSet && saved instanceof OSTreeSet) {
				((OSTreeSet)live).restore((OSTreeSet)saved);
				roots.put(name, live);
			} else
				roots.put(name, saved);
		}
		m_roots = roots;
	}

	private HashMap committedRoots() {
		try {
			return (HashMap)new ObjectInputStream(new ByteArrayInputStream(m_committed)).readObject();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read database " + m_path, e);
		}
	}
}
