package com.bradetec.mf.framework.directory;

/**
 * The directory service component; here only the separator of its paths.
 */
public class DSComponent {
	public static final String MF_DIR_SEPARATOR_STRING = "/";
}
