package com.bradetec.mf.common.config.query;

/**
 * Base of the query expressions that test an element's attributes.
 */
public abstract class BooleanExpression {
}
