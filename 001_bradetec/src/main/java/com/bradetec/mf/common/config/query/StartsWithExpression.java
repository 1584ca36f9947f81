/*
 * Query condition that pairs an attribute name with a string prefix. The operands are stored in
 * typed fields but returned as Object through IDualOperandExpression. It serializes as a version
 * int and a map of both operands, which readObject casts back to the field types.
 */
package com.bradetec.mf.common.config.query;

import com.bradetec.mf.common.config.query.impl.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public final class StartsWithExpression extends BooleanExpression
		implements Serializable, IDualOperandExpression {

	private static final int SERIALIZATION_VERSION = 3;
	private AttributeName m_op1;
	private String m_op2;

	private static final long serialVersionUID = 0L;

	/**
	 * Only the name is checked for null; a null prefix is kept.
	 */
	public StartsWithExpression(AttributeName name, String value) {
		if (name == null) {
			throw new NullPointerException();
		}
		m_op1 = name;
		m_op2 = value;
	}

	public Object getFirstOperand() {
		return m_op1;
	}

	public Object getSecondOperand() {
		return m_op2;
	}

	public String toString() {
		return m_op1 + " startsWith " + m_op2;
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.writeInt(SERIALIZATION_VERSION);

		final HashMap table = new HashMap(2, 1.0f);

		table.put("op1", m_op1);
		table.put("op2", m_op2);

		s.writeObject(table);
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		final int version = s.readInt();
		if (version != SERIALIZATION_VERSION) {
			Util.throwSerialVersionMismatch(version, SERIALIZATION_VERSION);
		}

		final HashMap table = (HashMap) s.readObject();

		// These casts throw ClassCastException if the stream's map holds other types under these
		// keys.
		m_op1 = (AttributeName) table.get("op1");
		m_op2 = (String) table.get("op2");
	}

}
