/*
 * OSGi Declarative Services component that publishes a DefaultRenderer subclass as the IRenderer
 * named comments, alias renderers.comments, bound to the portlet.comments portlet; immediate =
 * true activates it as soon as it is satisfied.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IRenderer.class, property = {"name:String=comments", "alias:String=renderers.comments", "portlet:String=portlet.comments"}, immediate = true)
public class CommentsRenderer extends DefaultRenderer
{
	// Lifecycle callbacks only forward to DefaultRenderer, configuration unchanged.
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}//ENDMETHOD
	
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}//ENDMETHOD
}//ENDCLASS
