/*
 * A workspace that can also list its pages as thing IDs, ordered by an integer sort key and
 * direction.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/*********************************************************************
* Represents an Intelliscope template.
 **********************************************************************/
public interface ITemplate extends IWorkspace {
	/**
	 * The arguments follow the same order as the query interfaces, sort key first and then
	 * direction, under different parameter names.
	 */
	IThingIDList getPages(int sort1, int dir) throws MetaException;
}
