/*
 * Registers the default renderer as an immediate Declarative Services IRenderer component named
 * "form", with an alias and a portlet property; it adds no behaviour of its own.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This is the default renderer for webM object forms.
 */
@Component(
    service=IRenderer.class,
    property={
        "name:String=form",
        "alias:String=renderers.form",
        "portlet:String=/portlet/wm_xtypeview"
    },
    immediate=true
)
public class FormRenderer extends DefaultRenderer {

    // The overrides carry the @Activate and @Deactivate annotations that Declarative Services
    // reads; both only delegate to DefaultRenderer.
    @Activate
    @Override
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

}
