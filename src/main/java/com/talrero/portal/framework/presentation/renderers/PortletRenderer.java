/*
 * Registers the "portlet" renderer, also known as renderers.portlet, which uses DefaultRenderer's
 * behavior unchanged. Its only additions are the component registration and the lifecycle
 * overrides.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Renders a single portlet with headers, footers, etc.
 */
@Component(service=IRenderer.class, property={"name:String=portlet","alias:String=renderers.portlet"}, immediate=true)
public class PortletRenderer extends DefaultRenderer {

    // Overridden only to carry the DS lifecycle annotations; activation is done by the parent.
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
