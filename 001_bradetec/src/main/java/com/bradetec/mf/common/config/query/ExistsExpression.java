/*
 * Query condition that an attribute is present, stored like the two-operand expressions with the
 * fixed string "ANY" as the second operand. It serializes as a version number followed by a map of
 * both operands, and reads back only that version.
 */
package com.bradetec.mf.common.config.query;

import com.bradetec.mf.common.config.query.impl.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public final class ExistsExpression extends BooleanExpression 
                                   implements Serializable, IDualOperandExpression 
{
	private static final int SERIALIZATION_VERSION=3;
	private Object m_op1;
	private Object m_op2;

	private static final long serialVersionUID = 0L;
	
	public ExistsExpression (AttributeName name) {
		// This is the only public constructor, so a constructed instance always has "ANY" as its
		// second operand; the name must be non-null.
		this(name, "ANY");
	}

	private ExistsExpression (Object op1, Object op2) {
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
	 * The text form reads as name = ANY, the same shape as an equality test.
	 */
	public String toString () {
		return m_op1 + " = " + m_op2;  
	}

	private void writeObject(ObjectOutputStream s)
			throws IOException {
		s.writeInt(SERIALIZATION_VERSION);
		final HashMap table = new HashMap(2, 1.0f);
		table.put("op1", m_op1);
        table.put("op2",m_op2);
        s.writeObject(table);
	}

	private void readObject (ObjectInputStream s) throws IOException, ClassNotFoundException {
		final int version = s.readInt();
        if ( version != SERIALIZATION_VERSION )
        {
            Util.throwSerialVersionMismatch(version, SERIALIZATION_VERSION);
        }
        final HashMap table = (HashMap)s.readObject();
        m_op1 = table.get("op1");
        m_op2 = table.get("op2"); 
	}
}
