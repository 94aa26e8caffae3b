/*
 * Queries scoped to a single container ID: a child list, ID lists optionally filtered by type or
 * extended-type code, name-pattern lookups with a match-type code, and a count. The sorted
 * variants take sortBy and then sortDir as ints, after any filter arguments, and every method can
 * throw MetaException.
 */
package com.talrero.portal.service.meta2.query;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingChildList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/*********************************************************************
* Represents things contained within {@link com.talrero.portal.service.meta2.storage.IContainer}s.
 *********************************************************************/
public interface IThingContainerQuery {
	/**
	 * This is the only method here that returns IThingChildList rather than IThingIDList, and it
	 * takes neither filter nor sort arguments.
	 */
	IThingChildList listChilds(IThingID containerID) throws MetaException;
	IThingIDList listIDs(IThingID containerID, int sortBy, int sortDir) throws MetaException;
	IThingIDList listIDsByType(IThingID containerID, int xTypeFilter, int sortBy, int sortDir) throws MetaException;
	IThingIDList listIDsByXType(IThingID containerID, int xTypeFilter, int sortBy, int sortDir) throws MetaException;
	/**
	 * Returns an int rather than a list and takes maxCheckCount and modMask where the list methods
	 * take sort arguments.
	 */
	int getCount(IThingID containerID, int xTypeFilter, int maxCheckCount, int modMask) throws MetaException;
	/**
	 * getChildrenByName and searchChildrenByName have identical signatures, so switching between
	 * them changes only the method called, not the arguments.
	 */
	IThingIDList getChildrenByName(IThingID containerID, String namePattern, int matchType, int xTypeFilter, int sortBy, int sortDir) throws MetaException;
	IThingIDList searchChildrenByName(IThingID containerID, String namePattern, int matchType, int xTypeFilter, int sortBy, int sortDir) throws MetaException;
}
