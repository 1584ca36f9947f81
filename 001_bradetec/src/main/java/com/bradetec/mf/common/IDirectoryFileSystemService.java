package com.bradetec.mf.common;

/**
 * The directory service as seen through its file-system style view. Handed in by the caller, for
 * example to an element comparator.
 */
public interface IDirectoryFileSystemService {
}
