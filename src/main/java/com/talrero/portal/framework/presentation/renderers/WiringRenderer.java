/*
 * Registers an immediate renderer named wiring whose only contribution is its component
 * properties, naming the wiring portlet; activation and deactivation delegate to DefaultRenderer.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Defaults for the wiring portlet.
 */
@Component(service = IRenderer.class, property = //
{ //
  "name:String=wiring" //
, "alias:String=renderers.wiring" //
, "portlet:String=portlet.wiring" //
}, //
  immediate = true //
)
public class WiringRenderer
 extends DefaultRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException
    {
        // The annotation's name, alias and portlet values arrive in this map and are passed on
        // unchanged.
        super.activate(props);
    }
    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
}
