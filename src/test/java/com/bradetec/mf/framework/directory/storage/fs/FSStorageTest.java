/*
 * Exercises FSStorage, a file-system store rooted at host/Domain1/data, through its element,
 * directory, blob, transaction and password operations. Each test opens a fresh store in its own
 * temp directory through storage(password), reads results back through the same API and checks the
 * on-disk layout in a few places. name and element build the EntityName values and versioned
 * elements the calls take.
 */
package com.bradetec.mf.framework.directory.storage.fs;

import static org.junit.jupiter.api.Assertions.*;

import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.ElementFactory;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.framework.directory.storage.DSEncryptionException;
import com.bradetec.mf.framework.directory.storage.ParentDirDoesNotExistException;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FSStorageTest {
	@TempDir
	Path m_host;

	static EntityName name(String name) throws Exception {
		return new EntityName(name);
	}

	/**
	 * An element of type "TYPE", version "1.0", with an integer VERSION attribute that the tests
	 * compare after reading back.
	 */
	static IDirElement element(String name, int version) {
		IDirElement element = ElementFactory.createElement(name, "TYPE", "1.0");
		element.getAttributes().setIntegerAttribute("VERSION", version);
		return element;
	}

	private FSStorage storage(String password) throws Exception {
		// Store root is Domain1/data under the temp directory; a null password means none.
		return new FSStorage(m_host.toString(), "Domain1", "data", password, false);
	}

	@Test
	void elementIsWrittenReadListedAndDeleted() throws Exception {
		FSStorage storage = storage(null);
		storage.createDirectory(name("/apps"));
		storage.setElement(name("/apps/e1"), element("/apps/e1", 1));
		// In an ordinary directory, each element is a file named after its leaf.
		assertTrue(new File(m_host.toFile(), "Domain1/data/apps/e1").isFile());
		assertEquals(1, storage.getElement(name("/apps/e1")).getAttributes().getAttribute("VERSION"));
		assertEquals("/apps/e1", storage.listElements(name("/apps"))[0].getName());
		// Listing the root returns directories by their full names.
		assertEquals("/apps", storage.listDirectories(name("/"))[0].getName());

		IElementIdentity deleted = storage.deleteElement(name("/apps/e1"));
		assertEquals("/apps/e1", deleted.getName());
		assertNull(storage.getElement(name("/apps/e1")));
		// Deleting an element that no longer exists returns null instead of throwing.
		assertNull(storage.deleteElement(name("/apps/e1")));
	}

	@Test
	void packedDirectoryKeepsElementsInBucketFiles() throws Exception {
		FSStorage storage = storage(null);
		storage.createDirectory(name("/users_packed"));
		// A batch write and a later single write end up in the same listing.
		storage.setElements(new IDirElement[] { element("/users_packed/ann", 1), element("/users_packed/bob", 2) }, false);
		storage.setElement(name("/users_packed/cid"), element("/users_packed/cid", 3));
		TreeSet<String> names = new TreeSet<>();
		for (IElementIdentity id : storage.listElements(name("/users_packed")))
			names.add(id.getName());
		assertEquals(new TreeSet<>(Arrays.asList("/users_packed/ann", "/users_packed/bob", "/users_packed/cid")), names);
		assertEquals(2, storage.getElement(name("/users_packed/bob")).getAttributes().getAttribute("VERSION"));
		// In /users_packed every file starts with _MF; no file is named after an element leaf,
		// unlike /apps above.
		for (String file : new File(m_host.toFile(), "Domain1/data/users_packed").list())
			assertTrue(file.startsWith("_MF"), file);
		// Deleting two of the three elements leaves one.
		storage.deleteElements(new EntityName[] { name("/users_packed/ann"), name("/users_packed/cid") });
		assertEquals(1, storage.listElements(name("/users_packed")).length);
	}

	@Test
	void missingParentDirectoryIsReported() throws Exception {
		FSStorage storage = storage(null);
		// Without its parent directory the write throws; passing true creates the missing parent,
		// as the next assertion shows.
		assertThrows(ParentDirDoesNotExistException.class, () -> storage.setElement(name("/none/e"), element("/none/e", 1)));
		storage.setElement(name("/made/e"), element("/made/e", 1), true);
		assertTrue(storage.directoryExists(name("/made")));
	}

	@Test
	void blobAppendedInPiecesReadsBackWholeAndByOffset() throws Exception {
		FSStorage storage = storage(null);
		EntityName blob = name("/blobs/b1");
		// The last argument is the offset to write at, equal to the current size: 0, then 3,
		// giving 5 bytes.
		storage.appendBlob(blob, new byte[] { 1, 2, 3 }, 0);
		storage.appendBlob(blob, new byte[] { 4, 5 }, 3);
		assertEquals(5, storage.getBlobSize(blob));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, storage.getBlob(blob));
		// Starts at offset 2 and reads 2 bytes: {3, 4}.
		assertArrayEquals(new byte[] { 3, 4 }, storage.getBlob(blob, 2, 2));
		storage.copyBlob(blob, name("/blobs/b2"));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, storage.getBlob(name("/blobs/b2")));
		storage.deleteBlob(blob);
		// A deleted blob reads as null.
		assertNull(storage.getBlob(blob));
	}

	@Test
	void rollbackRestoresWhatTheTransactionChanged() throws Exception {
		FSStorage storage = storage(null);
		storage.createDirectory(name("/apps"));
		storage.setElement(name("/apps/e1"), element("/apps/e1", 1));
		storage.startTransaction();
		storage.setElement(name("/apps/e1"), element("/apps/e1", 2));
		storage.setElement(name("/apps/e2"), element("/apps/e2", 1));
		storage.createDirectory(name("/other"));
		// Rollback undoes the update of e1, the new e2 and the new /other directory.
		storage.rollbackTransaction();
		assertEquals(1, storage.getElement(name("/apps/e1")).getAttributes().getAttribute("VERSION"));
		assertNull(storage.getElement(name("/apps/e2")));
		assertFalse(storage.directoryExists(name("/other")));
		// The transaction folder data.tr sits beside data and is still present after rollback.
		assertTrue(new File(m_host.toFile(), "Domain1/data.tr").isDirectory());

		storage.startTransaction();
		storage.setElement(name("/apps/e1"), element("/apps/e1", 3));
		// A committed update stays: VERSION is 3 afterwards.
		storage.commitTransaction();
		assertEquals(3, storage.getElement(name("/apps/e1")).getAttributes().getAttribute("VERSION"));
	}

	@Test
	void encryptedStoreNeedsItsPassword() throws Exception {
		storage("secret").setElement(name("/e"), element("/e", 1));
		assertEquals(1, storage("secret").getElement(name("/e")).getAttributes().getAttribute("VERSION"));
		// Reading with a wrong password, or with none, throws DSEncryptionException.
		assertThrows(DSEncryptionException.class, () -> storage("wrong").getElement(name("/e")));
		assertThrows(DSEncryptionException.class, () -> storage(null).getElement(name("/e")));
	}
}
