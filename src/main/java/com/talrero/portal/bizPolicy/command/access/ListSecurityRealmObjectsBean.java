/*
 * Carries the security realm ID that ListSecurityRealmObjects.handle reads; release calls the
 * superclass release and then clears the ID to null.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class ListSecurityRealmObjectsBean extends CommandBean {
 
	private static final long serialVersionUID = -672452501674016111L;
	
	protected IThingID m_securityRealmID;
		
	public void release() {
		super.release();
		m_securityRealmID = null;
	}

	public IThingID getSecurityRealmID() {
		return m_securityRealmID;
	}
	
	public void setSecurityRealmID(IThingID securityRealmID) {
		m_securityRealmID = securityRealmID;
	}


}
