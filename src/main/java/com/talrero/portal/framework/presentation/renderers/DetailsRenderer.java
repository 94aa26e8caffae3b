/*
 * Declares an OSGi IRenderer component named details whose service properties select the
 * folder-view portlet with no new window, no title bar and the current resource as list-view
 * target; all rendering behaviour is inherited from DefaultRenderer.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IRenderer.class,
	property = {
			"name:String=details",
			"alias:String=renderers.details",
			"portlet:String=portlet.folderview",
			"portlet.property.newWindow:Boolean=false", 
			"portlet.property.listViewTargetURI:String=current.resource", 
			"portlet.property.showTitlebar:Boolean=false"
	},
	immediate = true)
public class DetailsRenderer extends DefaultRenderer {	
	
	// Overridden only so the OSGi Activate annotation binds to this class; the configuration map
	// goes to the parent unchanged.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
}
