/*
 * OSGi Declarative Services component that publishes a DefaultRenderer subclass as the IRenderer
 * named checkin, alias renderers.checkin, bound to portlet.versioning with portlet properties
 * targetURI=current.resource and page=checkin; immediate = true activates it once satisfied.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = IRenderer.class, property = {"name:String=checkin", "alias:String=renderers.checkin", "portlet:String=portlet.versioning", "portlet.property.targetURI:String=current.resource", "portlet.property.page:String=checkin"}, immediate = true)
public class CheckinRenderer extends DefaultRenderer
{
	// Lifecycle callbacks add nothing and pass the configuration map straight to DefaultRenderer.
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
