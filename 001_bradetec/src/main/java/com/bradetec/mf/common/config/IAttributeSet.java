package com.bradetec.mf.common.config;

/**
 * Named attribute values of an element.
 */
public interface IAttributeSet {
	/**
	 * Returns null when the attribute is not set.
	 */
	public Object getAttribute(String name);
	public void setIntegerAttribute(String name, Integer value);
	public void setLongAttribute(String name, Long value);
}
