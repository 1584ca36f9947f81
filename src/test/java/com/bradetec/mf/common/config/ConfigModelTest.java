/*
 * Tests that query expressions keep their printed form through serialization and that a stream
 * with a changed version number is refused. Also tests that an element comparator works with or
 * without a service, that directory exceptions are checked MFExceptions with fixed messages, and
 * that EntityName parses paths and rejects malformed ones. The serialize and deserialize helpers
 * are shared by the round-trip tests.
 */
package com.bradetec.mf.common.config;

import static org.junit.jupiter.api.Assertions.*;

import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.MFException;
import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.config.query.*;
import com.bradetec.mf.common.dirconfig.*;
import com.bradetec.mf.common.runtime.IBackupStatus;

import java.io.*;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ConfigModelTest {

	private static byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return bytes.toByteArray();
	}

	private static Object deserialize(byte[] bytes) throws Exception {
		return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
	}

	@Test
	void expressionsPrintAndSurviveSerialization() throws Exception {
		AttributeName name = new AttributeName("QUEUE");
		// Each row pairs an expression with the text its toString must give, both before and after
		// the round trip.
		Object[][] cases = {
			{ new EqualExpression(name, "q1"), "QUEUE = q1" },
			{ new NotEqualExpression(name, Integer.valueOf(5)), "QUEUE != 5" },
			{ new ExistsExpression(name), "QUEUE = ANY" },
			{ new StartsWithExpression(name, "sys"), "QUEUE startsWith sys" },
			{ new ListContainsExpression(name, new Reference("/a/b")), "QUEUE = Reference(/a/b)" },
		};
		for (Object[] c : cases) {
			assertEquals(c[1], c[0].toString());
			Object copy = deserialize(serialize(c[0]));
			assertEquals(c[1], copy.toString());
			// Every row is cast to IDualOperandExpression, so even ExistsExpression must return
			// the attribute name as its first operand.
			assertEquals(name, ((IDualOperandExpression)copy).getFirstOperand());
		}
	}

	@Test
	void streamOfAnotherVersionIsRefusedNamingBothVersions() throws Exception {
		byte[] bytes = serialize(new EqualExpression(new AttributeName("A"), "v"));
		// the version is written as block data: TC_BLOCKDATA, length 4, int 3
		byte[] version3 = { 0x77, 0x04, 0, 0, 0, 3 };
		int at = indexOf(bytes, version3);
		// The match must lie past the stream header at offset 0, so that the test fails instead of
		// patching nothing.
		assertTrue(at > 0);
		// Offset 5 is the lowest byte of the big-endian int, so setting it to 2 changes the
		// written version from 3 to 2.
		bytes[at + 5] = 2;
		IOException e = assertThrows(IOException.class, () -> deserialize(bytes));
		// The message must name both the version found and the version expected.
		assertTrue(e.getMessage().contains("version: 2") && e.getMessage().contains("version: 3"), e.getMessage());
	}

	private static int indexOf(byte[] data, byte[] part) {
		// Tries every start position where the part still fits and returns -1 when there is no
		// match.
		for (int i = 0; i + part.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return i;
		return -1;
	}

	@Test
	void comparatorComparesWithAndWithoutService() throws Exception {
		IDirElement small = ElementFactory.createElement("/a/small", "T", "1.0");
		IDirElement big = ElementFactory.createElement("/a/big", "T", "1.0");
		small.getAttributes().setLongAttribute("SIZE", 1L);
		big.getAttributes().setLongAttribute("SIZE", 9L);
		// Only the two-argument compare is overridden; the three-argument call with a service is
		// expected to reach it (9 against 1 gives a positive result), while a comparator without
		// an override returns 0.
		AbstractElementComparator bySize = new AbstractElementComparator() {
			public int compare(IDirElement a, IDirElement b) {
				return Long.compare((Long)a.getAttributes().getAttribute("SIZE"), (Long)b.getAttributes().getAttribute("SIZE"));
			}
		};
		assertTrue(bySize.compare(small, big) < 0);
		assertTrue(bySize.compare(big, small, new IDirectoryFileSystemService() {}) > 0);
		assertEquals(0, new AbstractElementComparator() {}.compare(small, big, null));
	}

	@Test
	void directoryExceptionsAreCheckedAndCarryMessages() {
		Exception[] thrown = { new DirectoryServiceException("ds"), new InvalidPathException("path"),
			new VersionOutofSyncException("sync"), new InvalidXMLException("xml"),
			new DirectoryServiceTriggerException("comp", new IllegalStateException("bad")) };
		String[] messages = { "ds", "path", "sync", "xml", "comp trigger failed: java.lang.IllegalStateException: bad" };
		for (int i = 0; i < thrown.length; i++) {
			final Exception e = thrown[i];
			// Throwing each exception through a lambda checks that it can be caught as
			// MFException.
			MFException caught = assertThrows(MFException.class, () -> { throw e; });
			assertEquals(messages[i], caught.getMessage());
			assertFalse(RuntimeException.class.isInstance(caught));
		}
		// InvalidXMLException is an MFException but not a DirectoryServiceException.
		assertFalse(thrown[3] instanceof DirectoryServiceException);
		// toString uses the simple class name, not the fully qualified one.
		assertEquals("VersionOutofSyncException: sync", thrown[2].toString());

		// startBackup puts a new status in progress and records the location.
		IBackupStatus status = new BackupStatus();
		((BackupStatus)status).startBackup("/backups/1");
		assertTrue(status.isInProgress());
		assertEquals("/backups/1", status.getLocation());
	}

	@Test
	void elementsCarryIdentityAndAttributesThroughSerialization() throws Exception {
		IDirElement element = ElementFactory.createElement("/_MFSystem/version", "version", "2.0");
		element.getAttributes().setIntegerAttribute("VERSION", 8);
		element.getAttributes().setLongAttribute("STAMP", 42L);
		IDirElement copy = (IDirElement)deserialize(serialize(element));
		assertEquals("/_MFSystem/version", copy.getIdentity().getName());
		assertEquals("version", copy.getIdentity().getType());
		// Attribute values come back boxed in the types they were set with: Integer 8 and Long 42.
		assertEquals(8, copy.getAttributes().getAttribute("VERSION"));
		assertEquals(42L, copy.getAttributes().getAttribute("STAMP"));
		assertNull(copy.getAttributes().getAttribute("NONE"));
	}

	@Test
	void entityNamesParse() throws Exception {
		EntityName name = new EntityName("/a/b");
		assertEquals("b", name.getBaseName());
		assertEquals("/a", name.getParent());
		// The parent entity of /a/b is /a, whose own parent is the root /.
		assertEquals("/", name.getParentEntity().getParent());
		assertEquals("/a/b/c", name.createChild("c").getName());
		assertEquals("/a", new EntityName("/").createChild("a").getName());
		assertNull(new EntityName("/").getParent());
		// Relative, double-slash, trailing-slash, empty and null names are all refused with
		// ConfigException.
		for (String bad : new String[] { "a/b", "/a//b", "/a/", "", null })
			assertThrows(ConfigException.class, () -> new EntityName(bad), String.valueOf(bad));
	}
}
