/*
 * Query condition that pairs an attribute name with a value the attribute must not equal. Eight
 * typed constructors accept String, Integer, Boolean, byte[], Long, BigDecimal, Reference or Date
 * values and route them to one private constructor. Operands come back as Object through
 * IDualOperandExpression. The serialized form is a version int and then a map of both operands,
 * read back only when the version matches.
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

public final class NotEqualExpression extends BooleanExpression
		implements Serializable, IDualOperandExpression {

	private static final int SERIALIZATION_VERSION = 3;
	private Object m_op1;
	private Object m_op2;
	private static final long serialVersionUID = 0L;
		
	public NotEqualExpression(AttributeName name, String value) {
		this((Object) name, (Object) value);
	}

	public NotEqualExpression(AttributeName name, Integer value) {
		this((Object) name, (Object) value);
	}

	public NotEqualExpression(AttributeName name, Boolean value) {
		this((Object) name, (Object) value);
	}

	public NotEqualExpression(AttributeName name, byte[] value) {
		this((Object) name, (Object) value);
	}

	public NotEqualExpression(AttributeName name, Long value) {
		this((Object) name, (Object) value);
	}

	public NotEqualExpression(AttributeName name, BigDecimal value) {
		this((Object) name, (Object) value);
	}

	public NotEqualExpression(AttributeName name, Reference value) {
		this((Object) name, (Object) value);
	}

	public NotEqualExpression(AttributeName name, Date value) {
		this((Object) name, (Object) value);
	}

	/**
	 * Throws NullPointerException for a null name before any field is set; the value may be null.
	 */
	private NotEqualExpression(Object op1, Object op2) {
		if (op1 == null) {
			throw new NullPointerException();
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
	 * Writes version 3 and then the map, and readObject consumes them in that same order.
	 */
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
		// The cast fails with ClassCastException if the object after the version is not a HashMap.
		final HashMap table = (HashMap) s.readObject();
		m_op1 = table.get("op1");
		m_op2 = table.get("op2");
	}

	public String toString() {
		// Produces name != value; a null value prints as null.
		return m_op1 + " != " + m_op2;
	}
}
