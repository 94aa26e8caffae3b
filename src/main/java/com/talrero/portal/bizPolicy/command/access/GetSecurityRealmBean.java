/*
 * Carries the thing ID whose security realm getSecurityRealm returns. handle reads it through
 * getThingID.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class GetSecurityRealmBean extends CommandBean {
	private static final long serialVersionUID = 2415097788019954935L;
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
