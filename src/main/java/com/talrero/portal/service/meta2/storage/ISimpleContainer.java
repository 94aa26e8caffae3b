package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;

/*********************************************************************
* Represents a simple container which does not need specify 
* or maintain the relations on its children. For example, user groups, 
* roles or search results.
 **********************************************************************/
public interface ISimpleContainer {
	/**
	 * Number of children; no child relations are kept by this container.
	 */
	int getCount() throws MetaException;
}
