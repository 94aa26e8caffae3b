package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

/**
 * Beware that parentID is the physical parent ID.
 */
public interface IThingParentInfo extends IThingParentView {

	/**
	 * set can throw MetaException, and put only stores the value.
	 */
	public void setParentID(IThingID parentID) throws MetaException;

	public void putParentID(IThingID parentID);
}
