/*
 * Registers the LDAP directory service's renderer as an OSGi IRenderer named ldapdirsvcrenderer,
 * attached to the create.ldap.view portlet with current.resource as its portletURI property;
 * activation and deactivation only pass through to DefaultRenderer.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.renderers.DefaultRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		immediate = true,
		service = IRenderer.class,
		property = { "name:String=ldapdirsvcrenderer",
			"alias:String=renderers.ldapdirsvcrenderer",
			"portlet:String=create.ldap.view",
			"portlet.property.portletURI:String=current.resource"
		})
public class LdapDirSvcRenderer extends DefaultRenderer {

	@Override
	@Activate
	protected void activate(Map<String, Object> config)
			throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
}
