/*
 * Second registration of the same group mechanics under the service name wm_xt_sysdirsvc with a
 * group type property. All behaviour is inherited from SysdirgroupMechanics.
 */
package com.talrero.portal.portlet.wm_xt_sysdirgroup.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IGroupMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Shares the wm_xt_sysdirgroup category with the parent component but registers under a different
 * name, and is the only one of the two that adds type=group.
 */
@Component(
		service={IGroupMechanics.class,IBasicMechanics.class,IMechanics.class}
		,property={ "name:String=" + "wm_xt_sysdirsvc",
					"category:String=wm_xt_sysdirgroup",
					"type:String=group",
					}
		,immediate=true
		)
public class SysdirgroupMechanics2 extends SysdirgroupMechanics {
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {   
		super.activate(config);
	}
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}	
	
}
