/*
 * Deprecated alias of the impl ClassLocator; each constructor only forwards to the matching
 * superclass constructor.
 */
package com.talrero.rtl.locator;

/**
 * @deprecated use com.talrero.rtl.locator.impl.ClassLocator
 *
 */
@Deprecated
public class ClassLocator extends com.talrero.rtl.locator.impl.ClassLocator {

	public ClassLocator() {
		super();
	}

	public ClassLocator(String prefixPath) {
		super(prefixPath);
	}

}
