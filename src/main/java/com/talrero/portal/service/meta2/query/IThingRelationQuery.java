/*
 * Queries that follow associations between things and return related or containing IDs, most of
 * them filtered by extended type and sorted. One overload returns child entries instead of an ID
 * list.
 */
package com.talrero.portal.service.meta2.query;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingChildEntry;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.List;

/*********************************************************************
* Represents queries for things related through associations.
 *********************************************************************/
public interface IThingRelationQuery {
	IThingIDList getRelatedIDs(IThingID relation, boolean travErl, int xTypeFilter, int sortBy, int sortDir) throws MetaException;
	/**
	 * Here sortDir is a boolean, unlike the int sortDir in the other queries, so a direction
	 * constant used elsewhere cannot be passed unchanged.
	 */
	IThingIDList getContainerIDs(IThingID fromID, int filterFlags, int xTypeFilter, int sortBy, boolean sortDir) throws MetaException;
	/**
	 * This overload of getRelatedIDs returns a List of IThingChildEntry instead of an IThingIDList
	 * and takes no filter or sort arguments.
	 */
	List<IThingChildEntry> getRelatedIDs(IThingID directory, boolean traverseERef) throws MetaException;
	IThingIDList listStyledThings(IThingID styleID, int sortBy, int sortDir) throws MetaException;
}
