/*
 * Registers the search-bar portlet's mechanics as an immediate OSGi component and flags portlet
 * controllers that are new to a session. getPortletController checks the session for a controller
 * stored under the controller-bean key plus the URI, then delegates to the superclass. When no
 * controller was found, it sets the needsUserOptionsApplied property to true on the returned
 * controller. Titlebar actions are refused for every item and action.
 */
package com.talrero.portal.portlet.wm_commonsearchbar.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = {IMechanics.class, IPortletMechanics.class},
	immediate = true,
	property = {"name:String=wm_commonsearchbar", "category:String=wm_commonsearchbar"}
)
public class CommonsearchbarMechanics extends PortletMechanics
{

    // Property name under which getPortletController stores the true flag on a controller it found
    // missing from the session.
    public static final String NEEDS_USER_OPTIONS_APPLIED = "needsUserOptionsApplied";

    @Override
    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException
    {
        super.activate(properties);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
	
	public boolean canDoTitlebarAction(IThingID id, String action)
		throws PortalException
	{
        // No titlebar actions are offered.
        return false;
	}
    
	@Override
	public IPortletController getPortletController(IContext context, IURI PCuri)
			throws PortalException {
        // step 1:  check to see if the PC already exists
        final String key = IPortletControllerBean.PCB_KEY + PCuri.toString();
		// The lookup comes before the superclass call so the flag reflects whether a controller
		// existed on entry. A controller that was already there keeps whatever flag value it had.
		IPortletController pc = (IPortletController)context.getAttribute(key, IContext.SCOPE_SESSION);
        boolean doPostInit = (pc == null);
        
        // step 2:  get or create the pc
        pc = super.getPortletController(context, PCuri);
        
        // step 3:  flag a newly created pc so the user options get applied
        if (doPostInit)
        {
            pc.setProperty(NEEDS_USER_OPTIONS_APPLIED, new Boolean(true));
        }
        
		return pc;
	}		    
}
