package com.bradetec.mf.common.dirconfig;

import com.bradetec.mf.common.config.IAttributeSet;
import com.bradetec.mf.common.config.IElementIdentity;

/**
 * A configuration element as the directory service stores it.
 */
public interface IDirElement {
	public IElementIdentity getIdentity();
	public IAttributeSet getAttributes();
}
