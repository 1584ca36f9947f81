/*
 * Base comparator for directory elements: the three-argument compare drops the service argument
 * and delegates to the two-argument one, which returns 0 unless a subclass overrides it.
 */
package com.bradetec.mf.common.config.query;

import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.dirconfig.IDirElement;

public abstract class AbstractElementComparator 
	implements ElementComparator<IDirElement> {

	public int compare(IDirElement first, IDirElement second, IDirectoryFileSystemService ds) throws Exception {
		return compare(first, second);
	}

	public int compare(IDirElement first, IDirElement second) {
		return 0;
	}

}
