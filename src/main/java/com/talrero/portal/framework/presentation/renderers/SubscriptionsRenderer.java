/*
 * Registers an immediate OSGi renderer service named subscriptions that adds no behavior of its
 * own, only component properties, including the portlet path it targets; activation and
 * deactivation pass straight to DefaultRenderer.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Defaults for the system subscriptions manager.
 */
@Component(service = IRenderer.class, property = //
{ //
  "name:String=subscriptions" //
, "alias:String=renderers.subscriptions" //

, "portlet:String=/portlet/wm_subscription" //
}, //
  immediate = true //
)
public class SubscriptionsRenderer
 extends DefaultRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException
    {
        // Declarative Services supplies the component properties here, so the inherited setup
        // receives the name, alias and portlet values declared in the annotation.
        super.activate(props);
    }
    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
}
