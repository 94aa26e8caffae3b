/*
 * Registers the "properties" renderer, which adds no behavior to DefaultRenderer. Its component
 * properties point it at the portlet.properties portlet.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=IRenderer.class,
property={"name:String=properties","alias:String=renderers.properties","portlet:String=portlet.properties"},
immediate=true)
public class PropertiesRenderer extends DefaultRenderer
{

    // Overridden only so the DS lifecycle annotations appear on this class.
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
