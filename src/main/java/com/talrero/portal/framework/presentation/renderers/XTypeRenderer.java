/*
 * Registers an immediate renderer named xtype that adds only configuration to DefaultRenderer,
 * pointing it at the properties portlet; its activation and deactivation simply call the
 * superclass.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Defaults for xtypes editor.
 * 
 * @see com.talrero.portal.framework.presentation.renderers.DefaultRenderer
 */
@Component(service = IRenderer.class, property = //
{ //
  "name:String=xtype" //
, "alias:String=renderers.xtype" //
, "portlet:String=portlet.properties" //
}, //
  immediate = true //
)
public class XTypeRenderer
extends DefaultRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException
    {
        // Declarative Services supplies the annotation properties here, and they are forwarded
        // untouched to the inherited setup.
        super.activate(props);
    }
    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
}
