package com.bradetec.mf.common.config.query.impl;

import java.io.InvalidClassException;
import java.io.IOException;

public final class Util {
	private Util() {
	}

	/**
	 * Always throws; the message names the stream's version and the class's version.
	 */
	public static void throwSerialVersionMismatch(int streamVersion, int classVersion) throws IOException {
		throw new InvalidClassException ("Serialization version mismatch. Serialized object version: " +
									streamVersion + " class version: " + classVersion);
	}
}
