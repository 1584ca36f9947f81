package com.bradetec.mf.framework.directory;

import com.bradetec.mf.common.dirconfig.DirectoryServiceException;

import java.util.HashMap;

/**
 * The directory service's naming view, as the permission checks need it.
 */
public interface IDirectoryService {
	/**
	 * Returns null when the folder does not exist.
	 */
	public HashMap getMetaAttributes(String path) throws DirectoryServiceException;

	/**
	 * The root of the system hierarchy the path lies in, or null when it lies in none.
	 */
	public String getHierarchicalPath(String path);

	/**
	 * True when the path is itself the root of a system hierarchy.
	 */
	public boolean isHierarchicalPath(String path);

	/**
	 * 1 for a primary name, 3 for a subclass.
	 */
	public int getNameSpaceType(String path);

	/**
	 * The path under which permissions for the given path are kept.
	 */
	public String getPermissionsPath(String path);
}
