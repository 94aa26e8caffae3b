/*
 * Deprecated alias of the impl DBConfigLocator; both constructors forward to the superclass, and
 * only the no-argument one declares InitializationException.
 */
package com.talrero.rtl.locator;

import com.talrero.portal.system.init.InitializationException;

/**
 * @deprecated use com.talrero.rtl.locator.impl.DBConfigLocator
 * 
 */
@Deprecated
public class DBConfigLocator extends com.talrero.rtl.locator.impl.DBConfigLocator {

	
	public DBConfigLocator() throws InitializationException {
		super();
	}

	public DBConfigLocator(String datasource) {
		super(datasource);
	}

}
