/*
 * Returns metadata contexts in three ways: by a password string, by an int datasource ID, or as
 * the default context.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.system.IComponentProvider;

public interface IMetaManager extends IComponentProvider {
	IMetaContext getMetaContext(String password);

	IMetaContext getMetaContext(int datasourceID);

	IMetaContext getDefaultContext();
}
