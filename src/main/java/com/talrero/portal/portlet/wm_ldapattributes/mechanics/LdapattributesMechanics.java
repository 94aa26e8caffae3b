/*
 * Registers, as an OSGi component started immediately, a principal attribute mechanics named
 * wm_ldapattributes under both IPrincipalAttributeMechanics and IMechanics. Activation and
 * deactivation pass straight to PrincipalAttrProviderMechanics. The only behaviour added is
 * newInstance, which builds an LdapAttributeProvider for a given thing ID.
 */
package com.talrero.portal.portlet.wm_ldapattributes.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.provider.PrincipalAttrProviderMechanics;
import com.talrero.portal.portlet.wm_ldapattributes.provider.LdapAttributeProvider;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service={IPrincipalAttributeMechanics.class, IMechanics.class}, property={"name:String=wm_ldapattributes", "category:String=wm_ldapattributes"}, immediate=true)
public class LdapattributesMechanics extends PrincipalAttrProviderMechanics {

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

	// Each call creates a new provider, and its attribute lists stay unset until its onInitialize
	// runs.
	protected IPrincipalAttributeProvider newInstance(IThingID thingID) throws PortalException {
		return new LdapAttributeProvider(thingID);
	}

}
