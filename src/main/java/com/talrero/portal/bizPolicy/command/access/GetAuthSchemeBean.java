/*
 * Carries the thing ID whose authentication scheme getAuthScheme returns. handle reads it through
 * getThingID.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class GetAuthSchemeBean extends CommandBean {

	private static final long serialVersionUID = 1289828057577386999L;

	protected IThingID m_thingID;

	@Override
	public void release() {
		super.release();
		// Cleared after the superclass release, so the bean keeps no thing ID.
		m_thingID = null;
	}

	public IThingID getThingID() {
		return m_thingID;
	}
	public void setThingID(IThingID thingID) {
		m_thingID = thingID;
	}
}
