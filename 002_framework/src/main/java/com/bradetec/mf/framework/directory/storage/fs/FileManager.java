/*
 * Every change reads the whole file, edits both maps by base name and writes them back. Before any
 * write or delete it calls fileChanging on the transaction manager so the old copy can be saved
 * first. With a password, read checks that the stored form matches the password setting before it
 * decrypts anything.
 */
package com.bradetec.mf.framework.directory.storage.fs;

import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.framework.agent.PBE;
import com.bradetec.mf.framework.directory.ILogger;
import com.bradetec.mf.framework.directory.storage.DSEncryptionException;
import com.bradetec.mf.framework.directory.storage.StorageException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;

/**
 * Reads and writes element files. A file holds two maps keyed by the elements' base names, the
 * identities first and then the elements: one entry for a plain element file, several for a bucket
 * file of a packed directory. With a password, each map is serialized and encrypted to a byte[]
 * that is written in its place.
 */
class FileManager
{
	private final String m_password;
	private final FSTransactionManager m_trManager;
	private ILogger m_logger;

	FileManager(String password, FSTransactionManager trManager) {
		m_password = password;
		m_trManager = trManager;
	}

	void setLogger(ILogger logger) {
		m_logger = logger;
	}

	IDirElement getElement(File file, EntityName elementName) throws StorageException {
		// Reads and decrypts the whole file to fetch a single entry. A base name that is not in
		// the map gives null, and a missing file throws StorageException from read.
		return (IDirElement)read(file)[1].get(elementName.getBaseName());
	}

	IDirElement[] getElements(File file) throws StorageException {
		HashMap elements = read(file)[1];
		return (IDirElement[])elements.values().toArray(new IDirElement[elements.size()]);
	}

	IElementIdentity[] getIds(File file) throws StorageException {
		HashMap ids = read(file)[0];
		return (IElementIdentity[])ids.values().toArray(new IElementIdentity[ids.size()]);
	}

	/**
	 * Returns null when the file or the element does not exist; a file that cannot be read throws.
	 */
	IElementIdentity deleteElement(File file, EntityName elementName) throws StorageException {
		IElementIdentity[] deleted = deleteElements(file, new EntityName[] { elementName });
		return deleted.length == 0 ? null : deleted[0];
	}

	IElementIdentity[] deleteElements(File file, EntityName[] elementNames) throws StorageException {
		// A missing file has nothing to delete, so an empty array is returned without reading.
		if (!file.isFile())
			return new IElementIdentity[0];
		HashMap[] maps = read(file);
		java.util.ArrayList deleted = new java.util.ArrayList();
		for (int i = 0; i < elementNames.length; i++) {
			// Only the identity map decides what counts as deleted; both maps drop the same key so
			// that they stay in step.
			Object id = maps[0].remove(elementNames[i].getBaseName());
			maps[1].remove(elementNames[i].getBaseName());
			if (id != null)
				deleted.add(id);
		}
		if (!deleted.isEmpty()) {
			// Recorded before the file is deleted or rewritten so that a rollback can restore it;
			// when no name matched, nothing is recorded or written.
			m_trManager.fileChanging(file);
			// A file left with no identities is removed rather than written empty, as when the
			// last element of a plain element file is deleted.
			if (maps[0].isEmpty()) {
				if (!file.delete())
					throw new StorageException("Cannot delete '" + file.getPath() + "'.");
			} else
				write(file, maps);
		}
		return (IElementIdentity[])deleted.toArray(new IElementIdentity[deleted.size()]);
	}

	void setElement(File file, IDirElement element) throws StorageException {
		setElements(file, new IDirElement[] { element });
	}

	/**
	 * Elements already in the file under other names are kept.
	 */
	void setElements(File file, IDirElement[] elements) throws StorageException {
		HashMap[] maps = file.isFile() ? read(file) : new HashMap[] { new HashMap(), new HashMap() };
		for (int i = 0; i < elements.length; i++) {
			// The key is the name after the last '/', so "/a/b" gives "b", the same key that
			// getBaseName produces for the lookups.
			String key = baseName(elements[i].getIdentity().getName());
			maps[0].put(key, elements[i].getIdentity());
			maps[1].put(key, elements[i]);
		}
		// Must come before write, which truncates the file the transaction manager may still need
		// to copy.
		m_trManager.fileChanging(file);
		write(file, maps);
	}

	private static String baseName(String name) {
		return name.substring(name.lastIndexOf('/') + 1);
	}

	private HashMap[] read(File file) throws StorageException {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			Object ids = in.readObject();
			// The type of the first object tells the format: a byte[] when the data is encrypted,
			// a HashMap otherwise. A mismatch with the password setting is refused before any
			// decryption is attempted.
			if (m_password == null && ids instanceof byte[])
				throw new DSEncryptionException("Storage data is encrypted. Password must be specified.");
			if (m_password != null && ids instanceof HashMap)
				throw new DSEncryptionException("Storage data is not encrypted. Invalid password.");
			return new HashMap[] { toMap(ids), toMap(in.readObject()) };
		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			if (m_logger != null)
				m_logger.logMessage("Cannot read '" + file.getPath() + "'", e, 2);
			throw new StorageException("Cannot read '" + file.getPath() + "': " + e.toString(), e);
		} finally {
			close(in);
		}
	}

	private HashMap toMap(Object data) throws Exception {
		if (m_password == null)
			return (HashMap)data;
		byte[] bytes;
		try {
			// The GCM check in PBE fails on a wrong password or on altered bytes, and both are
			// reported as a wrong password.
			bytes = PBE.decrypt((byte[])data, m_password);
		} catch (GeneralSecurityException e) {
			throw new DSEncryptionException("Could not read the Directory Storage because of a wrong encryption password.");
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		return (HashMap)in.readObject();
	}

	private void write(File file, HashMap[] maps) throws StorageException {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				// Each map is written as its own object, in the order read expects: identities
				// first, then elements.
				for (int i = 0; i < maps.length; i++)
					out.writeObject(m_password == null ? (Object)maps[i] : encrypt(maps[i]));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new StorageException("Cannot write '" + file.getPath() + "': " + e.toString(), e);
		}
	}

	private byte[] encrypt(HashMap map) throws IOException, GeneralSecurityException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The map is serialized on its own so that the encrypted byte[] can take its place in the
		// file.
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(map);
		out.close();
		return PBE.encrypt(bytes.toByteArray(), m_password);
	}

	private static void close(ObjectInputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
