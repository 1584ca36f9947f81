/*
 * Runs PrepareDSBackupToOnline in a separate JVM against a store that was built with FSStorage and
 * then marked as a backup copy, and checks the exit code, stderr and the files left behind.
 * createBackupCopy writes a version element in /_MFSystem in a committed transaction, then adds
 * the "tr" folder, the lock marker and, if asked, backup_state. run starts the tool on the test
 * class path. assertPrepared reopens the store and reads the backup_version element the tool
 * writes.
 */
package com.bradetec.mf.framework.directory;

import static org.junit.jupiter.api.Assertions.*;

import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.ElementFactory;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.framework.directory.storage.fs.FSStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrepareDSBackupToOnlineTest {
	/**
	 * Instance field, so each test gets a fresh store directory.
	 */
	@TempDir
	Path m_host;

	private File m_store;
	private File m_system;

	/**
	 * A store as the directory service leaves it in backup state: the version element written by
	 * FSStorage, the "tr" folder and the lock markers.
	 */
	private void createBackupCopy(String password, boolean inBackupState) throws Exception {
		// Root Domain1/data under the temp directory; the password is null for a store without
		// one.
		FSStorage storage = new FSStorage(m_host.toString(), "Domain1", "data", password, false);
		storage.startTransaction();
		storage.createDirectory(new EntityName("/_MFSystem"));
		IDirElement version = ElementFactory.createElement("/_MFSystem/version", "version", "2.0");
		version.getAttributes().setIntegerAttribute("VERSION", 8);
		storage.setElement(new EntityName("/_MFSystem/version"), version);
		storage.commitTransaction();
		// Closed so the tool, in its own process, opens files that are complete and released.
		storage.close();
		m_store = new File(m_host.toFile(), "Domain1");
		m_system = new File(m_store, "data/_MFSystem");
		assertTrue(new File(m_store, "tr").mkdir());
		assertTrue(new File(m_system, "lock").createNewFile());
		// Without backup_state the tool refuses the copy, as copyNotInBackupStateIsRefused checks.
		if (inBackupState)
			assertTrue(new File(m_system, "backup_state").createNewFile());
	}

	/**
	 * Holds the stderr of the last run so assertion messages can show it.
	 */
	private String[] m_stderr = new String[1];

	/**
	 * Starts the java binary of the running JVM with the same class path, discards stdout and
	 * returns the exit code. stderr is read to its end before waitFor, so the child cannot block
	 * on a full pipe.
	 */
	private int run(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), PrepareDSBackupToOnline.class.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		m_stderr[0] = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	private void assertPrepared(String password) throws Exception {
		// A prepared store has lost both the lock and the backup_state markers.
		assertFalse(new File(m_system, "lock").exists());
		assertFalse(new File(m_system, "backup_state").exists());
		FSStorage storage = new FSStorage(m_host.toString(), "Domain1", "data", password, false);
		IDirElement backupVersion = storage.getElement(new EntityName("/_MFSystem/backup_version"));
		// BACKUP_VERSION is a millisecond time stamp; it must lie within 600000 ms (ten minutes)
		// of now.
		long stamp = (Long)backupVersion.getAttributes().getAttribute("BACKUP_VERSION");
		assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 600000);
	}

	@Test
	void plainBackupCopyIsPrepared() throws Exception {
		createBackupCopy(null, true);
		assertEquals(0, run(m_store.getPath()), m_stderr[0]);
		assertTrue(m_stderr[0].contains("is ready for use"), m_stderr[0]);
		assertPrepared(null);
	}

	@Test
	void encryptedBackupCopyIsPrepared() throws Exception {
		createBackupCopy("secret", true);
		assertEquals(0, run(m_store.getPath(), "secret"), m_stderr[0]);
		assertPrepared("secret");
	}

	@Test
	void wrongPasswordIsRefusedAndTheStoreLeftAlone() throws Exception {
		createBackupCopy("secret", true);
		// A wrong password and a missing password both exit with 1; m_stderr then holds the second
		// run's output.
		assertEquals(1, run(m_store.getPath(), "wrong"));
		assertEquals(1, run(m_store.getPath()));
		assertTrue(m_stderr[0].contains("Password must be specified"), m_stderr[0]);
		// A refused run leaves the lock marker in place and writes no backup_version.
		assertTrue(new File(m_system, "lock").exists());
		assertFalse(new File(m_system, "backup_version").exists());
	}

	@Test
	void copyNotInBackupStateIsRefused() throws Exception {
		createBackupCopy(null, false);
		assertEquals(1, run(m_store.getPath()));
		assertTrue(m_stderr[0].contains("is not a valid backup copy instance"), m_stderr[0]);
		assertTrue(new File(m_system, "lock").exists());
		assertFalse(new File(m_system, "backup_version").exists());
		// A path with no store behind it also exits with 1.
		assertEquals(1, run(new File(m_host.toFile(), "none").getPath()));
	}
}
