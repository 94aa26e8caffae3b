package com.talrero.portal.system;

import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * A URI that stands for a thing without being its thing ID, such as an alias or a version of it.
 */
public interface IThingIDAdapter
{
	/**
	 * The ID of the thing this resource belongs to.
	 */
	public IThingID getAssociatedThingID();
}
