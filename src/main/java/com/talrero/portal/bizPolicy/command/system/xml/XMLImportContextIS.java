/*
 * Variant of the context import that binds its own CurrentResourceResolver at construction.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.framework.impl.CurrentResourceResolver;

public class XMLImportContextIS extends XMLImportContext 
{
	public XMLImportContextIS()
	{
		this.bindCurrentResourceResolver(new CurrentResourceResolver());
	}
}
