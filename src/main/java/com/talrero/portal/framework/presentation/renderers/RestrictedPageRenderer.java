/*
 * Registers the "restrictedPage" renderer, a UsePageRenderer configured entirely by component
 * properties. These are a pseudoportlet default portlet and page.restrictedPage as its
 * portal.page.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=IRenderer.class,
property={"name:String=restrictedPage","alias:String=renderers.restricted.page","portlet.default:String=portlet.pseudoportlet","portal.page:String=page.restrictedPage"},
immediate=true)
public class RestrictedPageRenderer extends UsePageRenderer
{
    // Overridden only to carry the DS lifecycle annotations on this class.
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
