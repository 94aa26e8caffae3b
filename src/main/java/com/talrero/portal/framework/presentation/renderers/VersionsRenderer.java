/*
 * Registers an immediate renderer named versions that adds only configuration to DefaultRenderer:
 * the versioning portlet and a targetURI portlet property set to current.resource; both lifecycle
 * methods simply delegate.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 *  Defaults for the versioning portlet.
 */
@Component(service = IRenderer.class, property = //
{ //
  "name:String=versions" //
, "alias:String=renderers.versions" //
, "portlet:String=portlet.versioning" //
, "portlet.property.targetURI:String=current.resource" //
}, //
  immediate = true //
)
public class VersionsRenderer
 extends DefaultRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException
    {
        // The component properties, including the prefixed portlet property, are handed to the
        // inherited activation unchanged.
        super.activate(props);
    }
    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
}
