/*
 * Exercises PSEStorage, a store kept in the database file Domain1/store.odb. It covers elements
 * and directories across reopening, large and appended blobs, a second storage on the same
 * database, rollback and string collections. open creates Domain1, opens the store with a logger
 * that drops messages and keeps it in m_storage, so @AfterEach closes whichever instance a test
 * opened last. Most updates run between startTransaction and commitTransaction; the
 * shared-database test runs without them.
 */
package com.bradetec.mf.framework.directory.storage.pse;

import static org.junit.jupiter.api.Assertions.*;

import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.ElementFactory;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.framework.directory.ILogger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PSEStorageTest {
	@TempDir
	Path m_host;
	/**
	 * The last store opened. Tests that reopen close the earlier instance themselves, because only
	 * this one is closed after the test.
	 */
	private PSEStorage m_storage;

	private PSEStorage open() throws Exception {
		// Creates Domain1 before the store is opened; the result is ignored because mkdirs returns
		// false once the folder exists.
		new File(m_host.toFile(), "Domain1").mkdirs();
		m_storage = new PSEStorage(m_host.toString(), "Domain1", "store", null, null);
		m_storage.setLogger(new ILogger() {
			public void logMessage(String message, int level) { }
			public void logMessage(String message, Throwable t, int level) { }
		});
		return m_storage;
	}

	@AfterEach
	void close() throws Exception {
		m_storage.close();
	}

	private static IDirElement element(String name) {
		IDirElement element = ElementFactory.createElement(name, "TYPE", "1.0");
		element.getAttributes().setLongAttribute("SIZE", 10L);
		return element;
	}

	@Test
	void elementsAndDirectoriesSurviveReopening() throws Exception {
		PSEStorage storage = open();
		storage.startTransaction();
		storage.createDirectory(new EntityName("/apps"));
		storage.setElement(new EntityName("/apps/e1"), element("/apps/e1"));
		// true creates the missing parents /deep and /deep/er, so the root then holds two
		// directories, /apps and /deep.
		storage.setElement(new EntityName("/deep/er/e2"), element("/deep/er/e2"), true);
		storage.commitTransaction();
		storage.close();

		storage = open();
		assertEquals(10L, storage.getElement(new EntityName("/apps/e1")).getAttributes().getAttribute("SIZE"));
		assertEquals("/apps/e1", storage.listElements(new EntityName("/apps"))[0].getName());
		assertEquals(2, storage.listDirectories(new EntityName("/")).length);
		// listAll on /deep returns its subdirectory /deep/er.
		assertEquals("/deep/er", storage.listAll(new EntityName("/deep"))[0].getName());
		assertTrue(new File(m_host.toFile(), "Domain1/store.odb").isFile());
	}

	@Test
	void blobLargerThanOneChunkReadsBackWhole() throws Exception {
		PSEStorage storage = open();
		// 1,500,000 bytes whose values cycle from 0 to 250, so a chunk that is shifted or out of
		// order would not compare equal.
		byte[] blob = new byte[1500000];
		for (int i = 0; i < blob.length; i++)
			blob[i] = (byte)(i % 251);
		EntityName name = new EntityName("/blobs_b1");
		storage.startTransaction();
		storage.setBlob(name, blob);
		storage.commitTransaction();
		assertEquals(blob.length, storage.getBlobSize(name));
		assertArrayEquals(blob, storage.getBlob(name, 0, blob.length));
		// Asking for 1,000,000 bytes from offset 1,000,000 returns only the 500,000 bytes that
		// remain.
		assertArrayEquals(Arrays.copyOfRange(blob, 1000000, blob.length), storage.getBlob(name, 1000000, 1000000));
		// blobToFile writes the whole blob to a file.
		assertEquals(blob.length, storage.blobToFile(name).length());
	}

	@Test
	void blobFaultsKeepTheStoredBytes() throws Exception {
		PSEStorage storage = open();
		EntityName appended = new EntityName("/a/b1");
		byte[] part = new byte[600000];
		Arrays.fill(part, (byte)7);
		storage.startTransaction();
		storage.appendBlob(appended, part, 0);
		// Appended at the current size 600,000, giving 600,003 bytes.
		storage.appendBlob(appended, new byte[] { 1, 2, 3 }, part.length);
		// Offset 5 does not match the current size of 600,003, so an Error is thrown, and the next
		// append at 600,003 still succeeds; 1,200,003 bytes in all.
		assertThrows(Error.class, () -> storage.appendBlob(appended, new byte[] { 4 }, 5));
		storage.appendBlob(appended, part, part.length + 3);
		storage.setBlob(new EntityName("/x/b"), new byte[] { 1, 1 });
		storage.setBlob(new EntityName("/y/b"), new byte[] { 2, 2 });
		storage.commitTransaction();
		// The one-argument getBlob returns 1,000,000 of the 1,200,003 stored bytes; the rest is
		// read by range.
		assertEquals(1000000, storage.getBlob(appended).length);
		byte[] tail = storage.getBlob(appended, 1000000, 200003);
		assertEquals(200003, tail.length);
		// Offset 1,000,000 lies in the second 600,000-byte part, so the first byte read is 7.
		assertEquals(7, tail[0]);
		// Each blob has its own file: /x/b's file, taken first, still holds {1, 1} after /y/b's
		// file is written.
		File first = storage.blobToFile(new EntityName("/x/b"));
		assertArrayEquals(new byte[] { 2, 2 }, Files.readAllBytes(storage.blobToFile(new EntityName("/y/b")).toPath()));
		assertArrayEquals(new byte[] { 1, 1 }, Files.readAllBytes(first.toPath()));
		storage.startTransaction();
		// Overwriting /x/b and exporting again gives the new bytes.
		storage.setBlob(new EntityName("/x/b"), new byte[] { 3, 3 });
		storage.commitTransaction();
		assertArrayEquals(new byte[] { 3, 3 }, Files.readAllBytes(storage.blobToFile(new EntityName("/x/b")).toPath()));
	}

	@Test
	void storageOnTheSameDatabaseCommitsEachUpdate() throws Exception {
		PSEStorage storage = open();
		// A second storage on the same database; its updates run without explicit transactions and
		// are visible after both are closed and the store reopened.
		PSEStorage shared = new PSEStorage(storage);
		shared.setBlob(new EntityName("/s1"), new byte[] { 1, 2, 3 });
		// Deleting an empty array and deleting the missing directory /none complete without error.
		shared.deleteElements(new EntityName[0]);
		shared.createDirectory(new EntityName("/d1"));
		shared.deleteDirectory(new EntityName("/none"));
		shared.createDirectory(new EntityName("/d2"));
		// Appending at offset 0 creates the blob under the new path /d3.
		shared.appendBlob(new EntityName("/d3/s2"), new byte[] { 4, 5 }, 0);
		shared.close();
		storage.close();
		storage = open();
		assertEquals(3, storage.getBlobSize(new EntityName("/s1")));
		assertTrue(storage.directoryExists(new EntityName("/d1")) && storage.directoryExists(new EntityName("/d2")));
		assertEquals(2, storage.getBlobSize(new EntityName("/d3/s2")));
	}

	@Test
	void abortedTransactionLeavesNoChange() throws Exception {
		PSEStorage storage = open();
		storage.startTransaction();
		storage.createDirectory(new EntityName("/apps"));
		storage.commitTransaction();
		storage.startTransaction();
		storage.setElement(new EntityName("/apps/e1"), element("/apps/e1"));
		storage.createDirectory(new EntityName("/more"));
		// Rollback discards e1 and /more, while /apps, committed earlier, remains.
		storage.rollbackTransaction();
		assertNull(storage.getElement(new EntityName("/apps/e1")));
		assertFalse(storage.directoryExists(new EntityName("/more")));
		assertTrue(storage.directoryExists(new EntityName("/apps")));
	}

	@Test
	void collectionListsWhatWasAddedAndNotRemoved() throws Exception {
		PSEStorage storage = open();
		storage.startTransaction();
		storage.createCollectionIfNotCreated("subscribers");
		storage.addToCollection("subscribers", "b");
		storage.addToCollection("subscribers", "a");
		storage.addToCollection("subscribers", "c");
		storage.removeFromCollection("subscribers", new String[] { "c" });
		storage.commitTransaction();
		// Added as b, a, c and then c removed; the array comes back as a, b, in sorted order.
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(storage.collectionToStringArray("subscribers")));
	}
}
