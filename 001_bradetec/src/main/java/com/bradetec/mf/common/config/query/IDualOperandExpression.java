package com.bradetec.mf.common.config.query;

/**
 * An expression of two operands: the attribute name and the value it is tested against.
 */
public interface IDualOperandExpression {
	public Object getFirstOperand();
	public Object getSecondOperand();
}
