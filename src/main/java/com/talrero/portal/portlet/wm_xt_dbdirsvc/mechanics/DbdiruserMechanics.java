/*
 * User mechanics for the wm_xt_dbdirsvc directory, registered in OSGi as both user mechanics and
 * general mechanics, and created immediately. Its lifecycle methods only forward to UserMechanics.
 * Its one change is to rename two list columns before the parent reads them.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.dir.impl.UserMechanics;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        property = {"name:String=wm_xt_dbdirsvc", "category:String=wm_xt_dbdirsvc", "type:String=user"},
        service = {IUserMechanics.class, IMechanics.class},
        immediate = true
        )
public class DbdiruserMechanics extends UserMechanics implements IDirConstants
{
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
    @Deactivate
    protected void deactivate(){
        super.deactivate();
    }

    // Matching ignores case. Because the branches are exclusive, uid becomes name and stops there
    // rather than also turning into fullName. A request for name reads fullName, and every other
    // property passes through unchanged.
    public String getListProperty(IView view, String property) throws PortalException
    {
        if ("uid".equalsIgnoreCase(property))
        {
          property = "name"; 
        } else if ("name".equalsIgnoreCase(property))
        {
          property = "fullName";
        }
        return super.getListProperty(view, property);
    }

}
