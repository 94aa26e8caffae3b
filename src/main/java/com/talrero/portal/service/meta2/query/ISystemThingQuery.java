/*
 * Global queries over things selected by type code, extended-type code or owning user ID, each
 * available as a sorted ID list or as a plain count.
 */
package com.talrero.portal.service.meta2.query;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/*********************************************************************
* Represents queries for system things.
 *********************************************************************/
public interface ISystemThingQuery {
	IThingIDList listThingsByType(int type, int sortBy, int sortDir) throws MetaException;
	/**
	 * Each list method here is paired with a count method that takes the same filter but no sort
	 * arguments, since ordering cannot change a count.
	 */
	int countThingsByType(int type) throws MetaException;
	IThingIDList listThingsByXType(int xtype, int sortBy, int sortDir) throws MetaException;
	int countThingsByXType(int xtype) throws MetaException;
	IThingIDList listThingsByOwner(IThingID user, int sortBy, int sortDir) throws MetaException;
	int countThingsByOwner(IThingID user) throws MetaException;
}
