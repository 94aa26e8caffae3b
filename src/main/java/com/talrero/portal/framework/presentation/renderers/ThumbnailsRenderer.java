/*
 * Registers an immediate renderer named thumbnails that adds only configuration to
 * DefaultRenderer: the folder view portlet plus four portlet properties, typed as String or
 * Boolean in the annotation, that set its visual style, disable new windows and the title bar, and
 * target the current resource.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Defaults for the portlet dir thumbnails view.
 */
@Component(service = IRenderer.class, property = //
{ //
  "name:String=thumbnails"
 ,"alias:String=renderers.thumbnails"

 ,"portlet:String=portlet.folderview"
 ,"portlet.property.visualStyle:String=3"
 ,"portlet.property.newWindow:Boolean=false"
 ,"portlet.property.listViewTargetURI:String=current.resource"
 ,"portlet.property.showTitlebar:Boolean=false"
}, //
immediate = true //
)
public class
ThumbnailsRenderer
extends
DefaultRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> config)
      throws InitializationException
    {
        // The map here is named config but holds the same component properties the sibling
        // renderers receive, and it is forwarded unchanged.
        super.activate(config);
    }
    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
}
