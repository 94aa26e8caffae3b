package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

/**
 * Read-only physical parent.
 */
public interface IThingParentView {

	/** Beware that this is the physical parent.
	 * 
	 * @throws MetaException
	 */
	public IThingID getParentID() throws MetaException;
}
