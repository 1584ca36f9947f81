/*
 * Static factory that hands back a new Element behind IDirElement, with no attributes or blob
 * states set.
 */
package com.bradetec.mf.common.dirconfig;

import com.bradetec.mf.common.config.impl.Element;

/**
 * Creates new, empty directory elements.
 */
public final class ElementFactory {
	private ElementFactory() {
	}

	public static IDirElement createElement(String name, String type, String releaseVersion) {
		return new Element(name, type, releaseVersion);
	}
}
