/*
 * Registers the same system-directory user mechanics a second time, under the name wm_xt_sysdirsvc
 * with type user, inheriting all behaviour; its lifecycle methods only forward to the parent.
 */
package com.talrero.portal.portlet.wm_xt_sysdiruser.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Shares the wm_xt_sysdiruser category and service interfaces with the parent registration, adding
 * a type property.
 */
@Component(
    service = { IUserMechanics.class, IBasicMechanics.class, IMechanics.class },
    property = {"name:String=wm_xt_sysdirsvc",  "category:String=wm_xt_sysdiruser", "type:String=user" },
	immediate = true)
public class SysdiruserMechanics2 extends SysdiruserMechanics{
	
	public SysdiruserMechanics2(){
		super();
	}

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
