/*
 * Holds an attribute name and one value for a list-contains query condition; the class itself does
 * no matching. Each typed constructor limits the value to one of a fixed set of types and passes
 * through a private constructor that rejects a null name. Both operands are reachable as Object
 * through IDualOperandExpression. Serialization writes a version int and then a map keyed "op1"
 * and "op2", which readObject restores after the version check.
 */
package com.bradetec.mf.common.config.query;

import com.bradetec.mf.common.config.Reference;
import com.bradetec.mf.common.config.query.impl.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

public final class ListContainsExpression extends BooleanExpression 
                                          implements Serializable, IDualOperandExpression 
{
	private static final int SERIALIZATION_VERSION=3;
	private Object m_op1;
	private Object m_op2;
	
	private static final long serialVersionUID = 0L;

	public ListContainsExpression (AttributeName name, String value) {
		this((Object) name, (Object) value);
	}

	public ListContainsExpression (AttributeName name, Integer value) {
		this((Object) name, (Object) value);
	}

	public ListContainsExpression (AttributeName name, Boolean value) {
		this((Object) name, (Object) value);
	}

	public ListContainsExpression (AttributeName name, byte[] value) {
		this((Object) name, (Object) value);
	}

	public ListContainsExpression (AttributeName name, Long value) {
		this((Object) name, (Object) value);
	}

	public ListContainsExpression (AttributeName name, BigDecimal value) {
		this((Object) name, (Object) value);
	}

	public ListContainsExpression (AttributeName name, Reference value) {
		this((Object) name, (Object) value);
	}

	public ListContainsExpression (AttributeName name, Date value) {
		this((Object) name, (Object) value);
	}

	/**
	 * A null value is accepted; only the name is checked.
	 */
	private ListContainsExpression (Object op1, Object op2) {
		if (op1 == null) {
			throw new NullPointerException ();
		}
		m_op1 = op1;
		m_op2 = op2;
	}

	public Object getFirstOperand() {
		return m_op1;
	}

	public Object getSecondOperand() {
		return m_op2;
	}
	
	/**
	 * Renders with " = ", so its text is the same as that of an EqualExpression holding the same
	 * operands.
	 */
	public String toString () {
		return m_op1 + " = " + m_op2;  
	}
	
	private void writeObject(ObjectOutputStream s)
			throws IOException {
		s.writeInt(SERIALIZATION_VERSION);
		// Two entries under load factor 1.0 stay within the threshold of 2, so the map never
		// resizes while it is filled.
		final HashMap table = new HashMap(2, 1.0f);
		table.put("op1", m_op1);
        table.put("op2",m_op2);
        s.writeObject(table);
	}

	private void readObject (ObjectInputStream s) throws IOException, ClassNotFoundException {
		final int version = s.readInt();
        // Any version other than 3 goes to Util.throwSerialVersionMismatch before the map is read.
        if ( version != SERIALIZATION_VERSION )
        {
            Util.throwSerialVersionMismatch(version, SERIALIZATION_VERSION);
        }
        final HashMap table = (HashMap)s.readObject();
        m_op1 = table.get("op1");
        m_op2 = table.get("op2"); 
	}
}
