package com.bradetec.mf.common.dirconfig;

import com.bradetec.mf.common.runtime.IBackupStatus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * BackupStatus contains attributes and values describing a backup.
 */

 public class BackupStatus implements Serializable, IBackupStatus  {

	private static final long serialVersionUID = 0L;
	
	//IF YOU EVER CHANGE THE TYPE OR NAME OF ANY OF THESE MEMBER
	//VARIABLES, THE SERIALIZATION_VERSION MUST BE UPDATE TO REFLECT THE
	//FACT THAT THIS CLASS HAS CHANGED
	private static final int SERIALIZATION_VERSION = 1;

	/**
	 * Holds the pattern set in the static block; each toString call formats both times with its own
	 * copy, as SimpleDateFormat is not safe for concurrent use.
	 */
	static private SimpleDateFormat SIMPLE_DATE_FORMAT;

	// Status is contained in a map keyed by the constants below.
	HashMap m_status = new HashMap();
	
	/**
	 * Each key is paired with the value type noted beside it, and the getters cast to exactly that
	 * type.
	 */
	public static final String IN_PROGRESS = "IN_PROGRESS"; // Boolean
	public static final String START_TIME = "START_TIME"; // Long (millis)
	public static final String COMPLETION_TIME = "COMPLETION_TIME"; // Long (millis)
	public static final String LOCATION = "LOCATION"; // String

	
	// If this class is altered, be sure to increment the SERIALIZATION_VERSION
	// constant declared above.
	private void writeObject (ObjectOutputStream s) throws IOException {
		s.writeInt(SERIALIZATION_VERSION);
		s.writeObject (m_status);
	}

	private void readObject (ObjectInputStream s) throws IOException {
		// The version is read only to move past it to the map that follows.
		s.readInt();
		try {
			m_status = (HashMap)s.readObject();
		}
		catch (ClassNotFoundException notFound) {
			// Rewrapped because this readObject declares only IOException.
			throw new IOException ("Could not read BackupStatus: " + notFound.toString());
		}

	}
	
	static {
		SIMPLE_DATE_FORMAT = new SimpleDateFormat();
		SIMPLE_DATE_FORMAT.applyPattern("yy/MM/dd HH:mm:ss");
	}
	
	/**
	 * Every key is seeded so the getters never unbox null; -1 means no time has been recorded.
	 */
	public BackupStatus() {
		m_status.put(IN_PROGRESS, Boolean.FALSE);
		m_status.put(START_TIME, new Long(-1));
		m_status.put(COMPLETION_TIME, new Long(-1));
		m_status.put(LOCATION, "");
	}

	public void startBackup(String backupLocation) {
		// Update HashMap to reflect backup starting
		m_status.put(IN_PROGRESS, Boolean.TRUE);
		m_status.put(START_TIME, new Long(System.currentTimeMillis()));
		// A new start clears any completion time left from an earlier backup.
		m_status.put(COMPLETION_TIME, new Long(-1));
		m_status.put(LOCATION, backupLocation);
	}

	/**
	 * START_TIME and LOCATION keep their values; completion stays -1, which separates a failed run
	 * from a finished one.
	 */
	public void failBackup () {
		m_status.put(IN_PROGRESS, Boolean.FALSE);
		m_status.put(COMPLETION_TIME, new Long(-1));
	}

	public void finishBackup() {
		m_status.put(IN_PROGRESS, Boolean.FALSE);
		m_status.put(COMPLETION_TIME, new Long(System.currentTimeMillis()));
	}

	public boolean isInProgress() {
		// The setters accept null, and a later getter then throws NullPointerException when
		// unboxing.
		return ((Boolean)m_status.get(IN_PROGRESS)).booleanValue();
	}
	public long getStartTime() {
		return ((Long)m_status.get(START_TIME)).longValue();
	}
	public long getCompletionTime() {
		return ((Long)m_status.get(COMPLETION_TIME)).longValue();
	}
	public String getLocation() {
		return (String)m_status.get(LOCATION);
	}

	public String toString() {
		String statusString;
		SimpleDateFormat dateFormat = (SimpleDateFormat)SIMPLE_DATE_FORMAT.clone();
		
		// -1 is printed as is rather than formatted as a date.
		if (getStartTime() == -1) {
			statusString = "Start time: -1";
		}
		else {
			statusString = "Start time: " + dateFormat.format(new Date(getStartTime()));
		}
		
		statusString += ", location: " + getLocation();
		
		if (getCompletionTime() == -1) {
			statusString += ", completion time: -1";
		}
		else {
			statusString += ", completion time: " + dateFormat.format(new Date(getCompletionTime()));
		}
		
		statusString += ", in progress: " + isInProgress();
		return statusString;
	}

	// isInProgress
	public void setInProgress(Boolean inProgress) {
		m_status.put(IN_PROGRESS, inProgress);
	}

	// startTime
	public void setStartTime(Long startTime) {
		m_status.put(START_TIME, startTime);
	}

	// completionTime
	public void setCompletionTime(Long completionTime) {
		m_status.put(COMPLETION_TIME, completionTime);
	}

	// location
	public void setLocation(String location) {
		m_status.put(LOCATION, location);
	}
}
