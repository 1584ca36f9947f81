/*
 * Checks which permission checks SharedPermissionChecks asks of an IPermissionsManager for
 * directory operations. The manager records each request as "path logical|physical permission" and
 * throws for paths in m_refused. The minimal IDirectoryService treats only /_MFSystem as a
 * hierarchical path. Recorded lists are compared in order, so the tests fix both the paths checked
 * and their sequence.
 */
package com.bradetec.mf.framework.directory;

import static org.junit.jupiter.api.Assertions.*;

import com.bradetec.mf.common.dirconfig.DirectoryServiceException;
import com.bradetec.mf.framework.IFrameworkComponentContext;
import com.bradetec.mf.framework.IPermissionsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SharedPermissionChecksTest {
	private final List<String> m_checked = new ArrayList<>();
	private final Set<String> m_refused = new HashSet<>();
	/**
	 * When false, the manager reports permission checking as disabled.
	 */
	private boolean m_enabled = true;

	private final IPermissionsManager m_manager = new IPermissionsManager() {
		public void configurePermissionCheck(IFrameworkComponentContext context, String path, boolean isLogical, int permission)
			throws DirectoryServiceException {
			m_checked.add(path + (isLogical ? " logical " : " physical ") + permission);
			if (m_refused.contains(path))
				throw new DirectoryServiceException("Permission " + permission + " refused on " + path);
		}

		public boolean isPermissionsCheckingEnabled() {
			return m_enabled;
		}
	};

	private final IDirectoryService m_ds = new IDirectoryService() {
		public HashMap getMetaAttributes(String path) { return null; }
		// Every path under /_MFSystem maps to /_MFSystem as its hierarchy root; other paths have
		// none.
		public String getHierarchicalPath(String path) { return path.startsWith("/_MFSystem") ? "/_MFSystem" : null; }
		public boolean isHierarchicalPath(String path) { return path.equals("/_MFSystem"); }
		public int getNameSpaceType(String path) { return 3; }
		// Returns the path unchanged, so the recorded paths are exactly those the checks compute.
		public String getPermissionsPath(String path) { return path; }
	};

	/**
	 * The manager is handed over through a supplier; the last test passes null in its place.
	 */
	private final SharedPermissionChecks m_checks = new SharedPermissionChecks(() -> m_manager, m_ds);

	@Test
	void refusedWriteOnParentFolderThrowsWithThePath() {
		// The parent of /apps/new is checked as "/apps/", with a trailing slash, and that path is
		// refused here.
		m_refused.add("/apps/");
		DirectoryServiceException e = assertThrows(DirectoryServiceException.class, () -> m_checks.createFolderCheck("/apps/new", false));
		assertTrue(e.getMessage().contains("/apps/"));
		assertEquals(List.of("/apps/ logical 4"), m_checked);
	}

	@Test
	void domainElementIsCheckedAsPhysicalRootWithWrite() throws Exception {
		// /_Default is checked as the physical root "/", while an ordinary element is checked as a
		// logical path on itself.
		m_checks.updateFSElementCheck("/_Default");
		m_checks.updateFSElementCheck("/apps/x");
		assertEquals(List.of("/ physical 4", "/apps/x logical 4"), m_checked);
	}

	@Test
	void renameChecksOldAndNewParents() throws Exception {
		m_checks.renameCheck("/a/x", "/b/y");
		// a subclass whose leaf name changes also needs write on itself
		assertEquals(List.of("/a/ logical 4", "/b/ logical 4", "/a/x logical 4"), m_checked);
		m_checked.clear();
		// Renaming to the same name asks for no check.
		m_checks.renameCheck("/a/x", "/a/x");
		assertTrue(m_checked.isEmpty());
	}

	@Test
	void deleteInsideHierarchyNeedsWriteOnItsRoot() throws Exception {
		// An element inside /_MFSystem is checked on the hierarchy root with 4. An ordinary
		// element and a folder are checked with 16, the folder as "/apps/".
		m_checks.deleteFSElementCheck("/_MFSystem/elem");
		m_checks.deleteFSElementCheck("/apps/elem");
		m_checks.deleteFolderCheck("/apps");
		assertEquals(List.of("/_MFSystem logical 4", "/apps/elem logical 16", "/apps/ logical 16"), m_checked);
	}

	@Test
	void nothingIsCheckedWhenDisabledOrWithoutContext() throws Exception {
		m_enabled = false;
		m_refused.add("/apps/");
		m_checks.createFolderCheck("/apps/new", false);
		// With a null supplier the check returns without asking any manager.
		new SharedPermissionChecks(null, m_ds).configurePermissionWriteCheck("/apps/");
		assertTrue(m_checked.isEmpty());
	}
}
