/*
 * Carries the thing ID that IsAnonymous.handle reads; release calls the superclass release and
 * then sets the ID back to null.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class IsAnonymousBean extends CommandBean {

	private static final long serialVersionUID = -985590839523237865L;
	
	protected IThingID m_thingID;
		
	
	public void release() {
		super.release();
		m_thingID = null;
	}
		
	public IThingID getThingID() {
		return m_thingID;
	}
	
	public void setThingID(IThingID thingID) {
		m_thingID = thingID;
	}

}
