/*
 * Group mechanics for the wm_xt_dbdirsvc directory, registered in OSGi as both group mechanics and
 * general mechanics, and created immediately. Activation and deactivation only forward to
 * GroupMechanics. The one change is that a list column asked for as name is read from the
 * groupName property instead.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IGroupMechanics;
import com.talrero.portal.mech.dir.impl.GroupMechanics;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        property = {"name:String=wm_xt_dbdirsvc", "category:String=wm_xt_dbdirsvc", "type:String=group"},
        service = {IGroupMechanics.class, IMechanics.class},
        immediate = true
        )
public class DbdirgroupMechanics extends GroupMechanics implements IDirConstants
{
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
    @Deactivate
    protected void deactivate(){
        super.deactivate();
    }
    
    // Matching ignores case, so Name or NAME also become groupName; every other property name
    // passes to the parent unchanged.
    public String getListProperty(IView view, String property) throws PortalException
    {
      if ("name".equalsIgnoreCase(property))
      {
        property = "groupName";
      }
        return super.getListProperty(view, property);
    }

}
