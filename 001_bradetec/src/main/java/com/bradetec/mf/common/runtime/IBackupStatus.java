package com.bradetec.mf.common.runtime;

/**
 * State of a directory backup: whether it runs, when it started and finished, and where it goes.
 */
public interface IBackupStatus {
	public boolean isInProgress();
	public long getStartTime();
	public long getCompletionTime();
	public String getLocation();
}
