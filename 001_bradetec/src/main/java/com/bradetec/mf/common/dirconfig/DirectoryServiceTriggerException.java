/*
 * Error for a failed trigger in a named component, with a message built from the component name
 * and the cause's text. The cause is kept only when it is Serializable. Custom serialization
 * writes a version and then a map that holds the cause under "THROWABLE" when one is present.
 */
package com.bradetec.mf.common.dirconfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

  public class DirectoryServiceTriggerException extends DirectoryServiceException 
  	implements Serializable {

	private static final long serialVersionUID = 0L;

	//IF YOU EVER CHANGE THE TYPE OR NAME OF ANY OF THESE MEMBER
	//VARIABLES, THE SERIALIZATION_VERSION MUST BE UPDATE TO REFLECT THE
	//FACT THAT THIS CLASS HAS CHANGED
	private static final int SERIALIZATION_VERSION = 3;

	private Throwable m_validationThrowable;

	public DirectoryServiceTriggerException (String componentName, Throwable throwable) {
		// Calls throwable.toString(), so a null throwable throws NullPointerException here.
		super (componentName + " trigger failed: " + throwable.toString());

		// A cause that is not Serializable leaves the field null, so getTriggerThrowable returns
		// null for it.
		if (throwable instanceof Serializable) {
			m_validationThrowable = throwable;			
		}
	}

	public Throwable getTriggerThrowable () {
		return m_validationThrowable;
	}

	private void writeObject (ObjectOutputStream s) throws IOException {
		s.writeInt(SERIALIZATION_VERSION);
		HashMap map = new HashMap ();
		if (m_validationThrowable != null && m_validationThrowable instanceof Serializable) {
			map.put("THROWABLE", m_validationThrowable);
		}
		s.writeObject(map);
	}
	
	private void readObject (ObjectInputStream s) throws IOException, ClassNotFoundException {
		int version = s.readInt ();
		// Unlike the query expressions, a version mismatch here throws IOException directly.
		if (version != SERIALIZATION_VERSION) {
			throw new IOException ("Serialization version mismatch. Serialized object version: " +
									version + " class version: " + SERIALIZATION_VERSION);
		}
		HashMap map = (HashMap)s.readObject();
		m_validationThrowable = (Throwable)map.get("THROWABLE");
	}
  }
