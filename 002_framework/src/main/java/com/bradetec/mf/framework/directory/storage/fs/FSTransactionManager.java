package com.bradetec.mf.framework.directory.storage.fs;

import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.framework.directory.storage.StorageException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Keeps what a transaction changes under the data directory so that a rollback can undo it. The
 * transactions directory holds a journal of the changes and a copy of every file as it was before
 * its first change in the transaction. Outside a transaction nothing is recorded. A journal left
 * by an interrupted transaction is rolled back when the manager is created.
 */
class FSTransactionManager
{
	// Journal entries: a file saved before its change, a file or directory that is new, a
	// directory that was deleted.
	private static final char SAVED = 'S';
	private static final char NEW_FILE = 'F';
	private static final char NEW_DIR = 'D';
	private static final char DELETED_DIR = 'R';
	private static final String JOURNAL_NAME = "journal";

	private final File m_trDir;
	private final File m_dataDir;
	private final boolean m_doSync;
	private final File m_journalFile;
	private FileOutputStream m_journal;
	private boolean m_inTransaction;
	private final ArrayList m_entries = new ArrayList();
	private final HashSet m_touched = new HashSet();

	FSTransactionManager(File transactionsFile, File dataDir, boolean doSync) throws StorageException {
		m_trDir = transactionsFile;
		m_dataDir = dataDir;
		m_doSync = doSync;
		m_journalFile = new File(m_trDir, JOURNAL_NAME);
		if (m_journalFile.exists()) {
			readJournal();
			rollback();
		}
	}

	void startTransaction() throws StorageException {
		// A transaction that was never committed is undone before the new one starts.
		if (m_inTransaction)
			rollback();
		if (!m_trDir.exists() && !m_trDir.mkdirs())
			throw new StorageException("Cannot create the transactions directory '" + m_trDir.getPath() + "'.");
		m_inTransaction = true;
	}

	void commit() throws StorageException {
		m_inTransaction = false;
		clear();
	}

	/**
	 * Undoes the recorded changes, the latest first.
	 */
	void rollback() throws StorageException {
		m_inTransaction = false;
		try {
			for (int i = m_entries.size() - 1; i >= 0; i--) {
				String entry = (String)m_entries.get(i);
				File file = new File(m_dataDir, entry.substring(2));
				switch (entry.charAt(0)) {
				case SAVED:
					File saved = savedCopy(i);
					if (saved.exists())
						Files.copy(saved.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					break;
				case NEW_FILE:
				case NEW_DIR:
					file.delete();
					break;
				case DELETED_DIR:
					file.mkdir();
					break;
				}
			}
		} catch (IOException e) {
			throw new StorageException("Cannot roll back the transaction: " + e.toString(), e);
		}
		clear();
	}

	void newElement(String name) throws StorageException {
		fileChanging(new File(m_dataDir, name.substring(1)));
	}

	void deleteElement(EntityName name) throws StorageException {
		fileChanging(new File(m_dataDir, name.getName().substring(1)));
	}

	void newDirectory(String name) throws StorageException {
		if (!new File(m_dataDir, name.substring(1)).exists())
			record(NEW_DIR, name.substring(1));
	}

	void deleteDirectory(String name) throws StorageException {
		record(DELETED_DIR, name.substring(1));
	}

	/**
	 * Called before a file under the data directory is written or deleted. Only its first change
	 * in a transaction is recorded: a copy of it if it exists, else that it is new.
	 */
	void fileChanging(File file) throws StorageException {
		if (!m_inTransaction)
			return;
		String path = m_dataDir.toPath().relativize(file.toPath()).toString();
		if (!m_touched.add(path))
			return;
		if (file.isFile()) {
			try {
				Files.copy(file.toPath(), savedCopy(m_entries.size()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new StorageException("Cannot save '" + path + "' for the transaction: " + e.toString(), e);
			}
			record(SAVED, path);
		} else
			record(NEW_FILE, path);
	}

	void closeFiles() throws StorageException {
		if (m_journal != null) {
			try {
				m_journal.close();
			} catch (IOException e) {
				throw new StorageException("Cannot close the transaction journal: " + e.toString(), e);
			}
			m_journal = null;
		}
	}

	void openFiles() throws StorageException {
		if (m_journal == null && !m_entries.isEmpty())
			m_journal = openJournal();
	}

	void close() throws StorageException {
		closeFiles();
	}

	private File savedCopy(int index) {
		return new File(m_trDir, index + ".saved");
	}

	private void record(char type, String path) throws StorageException {
		if (!m_inTransaction)
			return;
		String entry = type + " " + path;
		m_entries.add(entry);
		try {
			if (m_journal == null)
				m_journal = openJournal();
			m_journal.write((entry + "\n").getBytes(StandardCharsets.UTF_8));
			m_journal.flush();
			if (m_doSync)
				m_journal.getFD().sync();
		} catch (IOException e) {
			throw new StorageException("Cannot write the transaction journal: " + e.toString(), e);
		}
	}

	private FileOutputStream openJournal() throws StorageException {
		try {
			return new FileOutputStream(m_journalFile, true);
		} catch (IOException e) {
			throw new StorageException("Cannot open the transaction journal: " + e.toString(), e);
		}
	}

	private void readJournal() throws StorageException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(m_journalFile), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null)
				if (line.length() > 2)
					m_entries.add(line);
			in.close();
		} catch (IOException e) {
			throw new StorageException("Cannot read the transaction journal: " + e.toString(), e);
		}
	}

	private void clear() throws StorageException {
		closeFiles();
		for (int i = 0; i < m_entries.size(); i++)
			savedCopy(i).delete();
		m_journalFile.delete();
		m_entries.clear();
		m_touched.clear();
	}
}
