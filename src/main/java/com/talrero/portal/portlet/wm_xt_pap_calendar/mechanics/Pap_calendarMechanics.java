/*
 * Registers an OSGi component, published as both principal-attribute mechanics and general
 * mechanics under the name and category wm_xt_pap_calendar. It hands out a
 * CalendarPrincipalAttributeProvider for each thing ID and builds views of things. Both view
 * methods return null when the given URI is not an IThingID. The user-aware method first asks the
 * access mechanics for that user's rights on the thing and stores them in the view.
 */
package com.talrero.portal.portlet.wm_xt_pap_calendar.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.provider.PrincipalAttrProviderMechanics;
import com.talrero.portal.portlet.wm_xt_pap_calendar.provider.CalendarPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Because immediate is true, the runtime activates the component as soon as its references are
 * satisfied, rather than waiting for first use.
 */
@Component(service = { IPrincipalAttributeMechanics.class, IMechanics.class }, 
property = { "name:String=wm_xt_pap_calendar", "category:String=wm_xt_pap_calendar" }, immediate = true)
public class Pap_calendarMechanics extends PrincipalAttrProviderMechanics
{
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() 
	{
		super.deactivate();
	}
	
	// Creates a separate provider for each thing ID passed in.
	protected IPrincipalAttributeProvider newInstance(IThingID thingID) throws PortalException
	{
		return new CalendarPrincipalAttributeProvider(thingID);
	}
	
    public IView view(IURI itemId) throws PortalException
    {
        ThingView view = null;
        if(itemId instanceof IThingID)
        {
            IThingID thingId = (IThingID) itemId;
            view = new ThingView(thingId);
        }
        return (IView) view;
    }

    public IView view(IURI itemId, IThingID userId) throws PortalException
    {
        ThingView view = null;
        if(itemId instanceof IThingID)
        {
            IThingID thingId = (IThingID) itemId;
            // Looks up the access mechanics by name; the cast throws ClassCastException if that
            // name maps to another type.
            IAccessMechanics access = (IAccessMechanics)getManager().getMechanics("access");
            IRightSet rights = access.getAccessEx(thingId, userId);
            // The rights are passed in their int form; the other arguments are constants.
            view = new ThingView(thingId, rights.toInt(), 0, false, null, 0, userId);
        }
        return (IView) view;
    }
}
