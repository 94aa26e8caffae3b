/*
 * Registers the "searchresults" renderer, which adds no behavior to DefaultRenderer. Its
 * properties name the portlet and pass a cacheAge portlet property, given as the string "5".
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=IRenderer.class,
property={"name:String=searchresults","alias:String=renderers.searchresults","portlet:String=/portlet/wm_searchresults","portlet.property.cacheAge:String=5"},
immediate=true)
public class SearchResultsRenderer extends DefaultRenderer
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
