package com.bradetec.mf.framework;

import com.bradetec.mf.common.dirconfig.DirectoryServiceException;

/**
 * Decides whether the caller of a component holds a permission on a configuration path.
 */
public interface IPermissionsManager {
	/**
	 * Permission codes: 1 read, 4 write, 16 delete. Returns normally when the permission is held
	 * and throws when it is refused.
	 */
	public void configurePermissionCheck(IFrameworkComponentContext context, String path, boolean isLogical, int permission)
		throws DirectoryServiceException;

	public boolean isPermissionsCheckingEnabled();
}
