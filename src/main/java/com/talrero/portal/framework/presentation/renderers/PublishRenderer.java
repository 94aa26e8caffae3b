/*
 * Registers the "publish" renderer, which adds no behavior to DefaultRenderer. Its component
 * properties name portlet.publish as its portlet, and the lifecycle overrides forward to the
 * parent.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Provides a specialized way to render publish/personalize screen. 
 *
 */
@Component(service=IRenderer.class,
property={"name:String=publish","alias:String=renderers.publish","portlet:String=portlet.publish"},
immediate=true)
public class PublishRenderer extends DefaultRenderer
{
    // Overridden only to carry the DS lifecycle annotations; the parent does the work.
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
