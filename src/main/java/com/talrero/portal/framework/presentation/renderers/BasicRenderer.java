/*
 * OSGi Declarative Services component that publishes a DefaultRenderer subclass as the IRenderer
 * named basic, alias renderers.basic, tied to the /portlet/wm_xtypeview portlet; immediate = true
 * activates it as soon as it is satisfied.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IRenderer.class, property = {"name:String=basic", "alias:String=renderers.basic", "portlet:String=/portlet/wm_xtypeview"}, immediate = true)
public class BasicRenderer extends DefaultRenderer
{
	// Both lifecycle callbacks only forward to DefaultRenderer.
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
