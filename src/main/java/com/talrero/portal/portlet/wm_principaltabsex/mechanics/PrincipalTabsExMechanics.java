/*
 * Registers an OSGi component under both the portlet-mechanics and general mechanics service
 * interfaces, tagged with name and category wm_principaltabsex, and hands activation and
 * deactivation straight to the inherited PortletMechanics logic.
 */
package com.talrero.portal.portlet.wm_principaltabsex.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * With immediate=true the runtime activates the component as soon as its references are satisfied,
 * not on first lookup.
 */
@Component(service={IPortletMechanics.class, IMechanics.class}
		, property= {"name:String=wm_principaltabsex", "category:String=wm_principaltabsex"
				}, immediate=true
		)
public class PrincipalTabsExMechanics extends PortletMechanics {  
	
	// An InitializationException thrown from the parent makes the runtime fail activation of this
	// component.
	@Override @Activate
	protected void activate(Map<String, Object> config) throws InitializationException {		
		super.activate(config);		
	}	
	
	@Override @Deactivate
	protected void deactivate() {		
		super.deactivate();
	}
}
