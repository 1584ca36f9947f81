package com.bradetec.mf.common.config.query;

import com.bradetec.mf.common.IDirectoryFileSystemService;

import java.util.Comparator;

/**
 * Orders elements, optionally looking up what it needs through the directory service.
 */
public interface ElementComparator<T> extends Comparator<T> {
	public int compare(T first, T second, IDirectoryFileSystemService ds) throws Exception;
}
