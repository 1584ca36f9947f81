/*
 * Final directory-service error whose toString puts the short name "VersionOutofSyncException: "
 * in front of the message.
 */
package com.bradetec.mf.common.dirconfig;

public final class VersionOutofSyncException extends DirectoryServiceException {
	public VersionOutofSyncException(String err) {
	    super(err);
	}
    public String toString() {
        return "VersionOutofSyncException: " + getMessage();
    }
}
