package com.talrero.portal.service.meta2.query;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/*********************************************************************
* Provides query services for finding regions of inter-connected {@link IThingID}s.
* The term 'region' refers to the breadth and depth 'sectioned' or
* traversed within the whole graph.
* Only the IDs of the regions will be retrieved.
 **********************************************************************/
public interface IThingFinder {

	/**
	 * Depth value used to mean unbounded traversal: 0x7ffe is 32766.
	 */
	int INFINITY = 0x7ffe;
	/**
	 * Negative depth marks the ancestor direction, so ANCESTORS is -32766 and DESCENDENTS is
	 * +32766.
	 */
	int ANCESTORS = -INFINITY;
	int DESCENDENTS = INFINITY;

	/**
	 * ancDepth and descDepth bound traversal upward and downward from the starting ID.
	 */
	IThingRegion findRelated(IThingID starting, int ancDepth, int descDepth, int forward, boolean hasRel) throws MetaException;

}
