/*
 * Ancestry queries on thing IDs: a boolean test of whether one ID descends from another under an
 * integer relation code, full descendant and ancestor ID lists, and a lookup of the nearest
 * ancestor with a given extended type.
 */
package com.talrero.portal.service.meta2.query;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/*********************************************************************
* Represents queries for descendents and ancestors.
 *********************************************************************/
public interface IThingDescQuery {
	boolean isDescendent(IThingID parentID, IThingID possibleDescID, int relation) throws MetaException;
	/**
	 * This method takes the widest parameter set in the interface: type and extended-type filters,
	 * sort key and direction, a depth value, and an exclusion flag.
	 */
	IThingIDList listAllDescendents(IThingID ancestorID, int type, int xType, int sortBy, int sortDir, int depth, boolean excludeAncestorID) throws MetaException;
	IThingIDList getAncestors(IThingID thingID) throws MetaException;
	IThingID getXTypeAncestor(IThingID fromID, int ofType) throws MetaException;
}
