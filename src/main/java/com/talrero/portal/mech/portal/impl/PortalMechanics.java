/*
 * Raises a login event for a user. It wraps the user ID and the caller's action code in a
 * LoginEvent and raises it at once, keeping no state.
 */
package com.talrero.portal.mech.portal.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.system.ILoginEvent;
import com.talrero.portal.event.system.impl.LoginEvent;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.portal.IPortalMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

public class PortalMechanics extends Mechanics implements IPortalMechanics
{
    public void fireUserLoginEvent(IThingID userID, int action) throws PortalException
    {
        // The action code is passed through without any check.
        ILoginEvent event = new LoginEvent(userID, action);
        event.raise();
    }
}
