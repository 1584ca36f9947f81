package com.bradetec.mf.framework.directory.storage;

import com.bradetec.mf.common.config.impl.EntityName;

/**
 * A packed directory keeps its elements in a few shared bucket files rather than one file each. A
 * directory is packed when its base name ends with PACKED_DIR_SUFFIX.
 */
public final class PackedDirUtil {
	public static final String PACKED_DIR_SUFFIX = "_packed";

	private PackedDirUtil() {
	}

	/**
	 * True when the entity lies directly in a packed directory.
	 */
	public static boolean underPackedDir(EntityName entityName) {
		EntityName parent = entityName.getParentEntity();
		return parent != null && parent.getBaseName().endsWith(PACKED_DIR_SUFFIX);
	}
}
