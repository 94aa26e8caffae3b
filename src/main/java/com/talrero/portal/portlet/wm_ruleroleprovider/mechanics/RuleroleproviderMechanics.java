/*
 * Registers the rule role provider with the portal as a Declarative Services component named
 * wm_ruleroleprovider, and creates a new RuleRoleProvider for each role provider ID it is asked
 * for.
 */
package com.talrero.portal.portlet.wm_ruleroleprovider.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.portlet.wm_ruleroleprovider.provider.RuleRoleProvider;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.impl.role.RolePortletProviderMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service={IPortletMechanics.class,IMechanics.class},property={"name:String=wm_ruleroleprovider","category:String=wm_ruleroleprovider"},immediate=true)
public class RuleroleproviderMechanics extends RolePortletProviderMechanics
{
	// The activate and deactivate overrides only carry the component lifecycle annotations and
	// pass straight to the base class.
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
	
	
	public IRoleProvider newInstance(IThingID roleProviderID)
	throws PortalException
	{
		return new RuleRoleProvider(roleProviderID);
	}


	// Returns the fixed storage type name wm_xt_rule.
	public String getStorageTypeName()
	{
		return "wm_xt_rule";
	}
}
