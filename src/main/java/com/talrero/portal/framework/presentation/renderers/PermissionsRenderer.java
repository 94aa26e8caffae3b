/*
 * Registers the "permissions" renderer, which adds no behavior to DefaultRenderer. Its
 * configuration lives in the component properties: a portlet path and two portlet properties,
 * resourceIDs set to current.resource and renderer set to true.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=IRenderer.class,
property={"name:String=permissions","alias:String=renderers.permissions","portlet:String=/portlet/wm_permissions_admin___permissionsedit","portlet.property.resourceIDs:String=current.resource",
		"portlet.property.renderer:Boolean=true"},
immediate=true)
public class PermissionsRenderer extends DefaultRenderer {
    // Overridden only to carry the DS lifecycle annotations on this class; the work is in the
    // parent.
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
