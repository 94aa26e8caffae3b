package com.talrero.portal.service.meta2.query;

import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.List;

/*********************************************************************
* Represents a 'region' of thing IDs that are related in some way.
 *********************************************************************/
public interface IThingRegion {
	/**
	 * IDs found in the region itself.
	 */
	IThingIDList getThings();
	/**
	 * One related ID list per entry.
	 */
	List<IThingIDList> getRelated();
}
