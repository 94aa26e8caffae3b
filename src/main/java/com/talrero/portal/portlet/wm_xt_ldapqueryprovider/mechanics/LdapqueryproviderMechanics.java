/*
 * Registers with OSGi as the basic mechanics for the LDAP query provider storage type, using the
 * storage name for both name and category. Activation and deactivation only pass through to the
 * parent. For each role-provider thing ID it builds a new LdapQueryProvider.
 */
package com.talrero.portal.portlet.wm_xt_ldapqueryprovider.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.portlet.wm_xt_ldapqueryprovider.LdapqueryproviderThing;
import com.talrero.portal.portlet.wm_xt_ldapqueryprovider.provider.LdapQueryProvider;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.impl.role.RoleDboProviderMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * With immediate set to true, the component activates as soon as its dependencies are satisfied
 * instead of waiting for first use.
 */
@Component(service = {IBasicMechanics.class, IMechanics.class}, property = {
	"name:String=" + LdapqueryproviderThing.DBO_NAME,
	"category:String=" + LdapqueryproviderThing.DBO_NAME
}, immediate = true)
public class LdapqueryproviderMechanics extends RoleDboProviderMechanics {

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

	// Each call creates a new provider, and nothing is cached here.
	@Override
	public IRoleProvider newInstance(IThingID thingID) throws PortalException {
		return new LdapQueryProvider(thingID);
	}
	
	// This matches the name used in the component properties.
	public String getStorageTypeName()
	{
	   return LdapqueryproviderThing.DBO_NAME;
	}
}
