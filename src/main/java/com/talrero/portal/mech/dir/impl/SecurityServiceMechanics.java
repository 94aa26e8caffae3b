/*
 * Builds views of security-service items as plain ThingView objects, either without access data or
 * carrying the rights a given user holds, which are resolved through the access mechanics. Both
 * view methods return null when the item identifier is not an IThingID, and all other behaviour
 * comes from PortletMechanics.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.ISecurityServiceMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

public class SecurityServiceMechanics extends PortletMechanics implements ISecurityServiceMechanics
{

    /* (non-Javadoc)
     * @see com.talrero.portal.mech.dir.ISecurityServiceMechanics#view(com.talrero.portal.system.IURI)
     */
    public IView view(IURI itemId) throws PortalException
    {
                IView view = null;
                // Any other IURI kind skips this branch, so the method returns null.
                if (itemId instanceof IThingID) {
                        IThingID thingId = (IThingID)itemId;
                        view = new ThingView(thingId);
                }
                return view;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.mech.dir.ISecurityServiceMechanics#view(com.talrero.portal.system.IURI, com.talrero.portal.service.meta2.thing.IThingID)
     */
    public IView view(IURI itemId, IThingID userId) throws PortalException
    {
                IView view = null;
                if (itemId instanceof IThingID) {
                        IThingID thingId = (IThingID)itemId;
                        // The access mechanics are looked up from the manager by name on every
                        // call rather than kept in a field.
                        IAccessMechanics access = (IAccessMechanics)getManager().getMechanics(
                                "access");
                        IRightSet rights = access.getAccessEx(thingId, userId);
                        
                        // The user's rights are passed in their integer form; the other
                        // constructor arguments are fixed zeros, false and null, and the user id
                        // is passed last.
                        view = new ThingView(thingId, rights.toInt(), 
				0, false, null, 0, userId);
                }
                return view;
    }

}
