/*
 * Registers an OSGi Declarative Services renderer component for the create.db.ldap.view portlet,
 * activated immediately rather than on first use; it adds no rendering logic of its own.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.renderers.DefaultRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Renderer registered for the create.db.ldap.view portlet; it relies
 * entirely on the default renderer behaviour.
 */
//////////////////////////////////////////////////////////////////////////
// DS properties
//////////////////////////////////////////////////////////////////////////
@Component(service = IRenderer.class, property = {
        "name:String=ldapdbdirsvcrenderer",
        "alias:String=renderers.ldapdbdirsvcrenderer",
        "portlet:String=create.db.ldap.view",
    "portlet.property.portletURI:String=current.resource"}, immediate = true)
public class LdapDbDirSvcRenderer extends DefaultRenderer 
{	
	// Redeclared with @Activate so DS invokes it on this component; the config map carries the
	// component properties above and goes to DefaultRenderer unchanged.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	// Mirrors activate so DefaultRenderer's teardown runs on deactivation.
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
}
