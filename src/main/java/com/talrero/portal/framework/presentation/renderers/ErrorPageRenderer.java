/*
 * Registers an OSGi IRenderer named error whose portal.page property is error.page; rendering
 * itself is inherited from UsePageRenderer.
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
			"name:String=error",
			"alias:String=renderers.error.page",
			"portal.page:String=error.page" },
	immediate = true)
public class ErrorPageRenderer extends UsePageRenderer
{
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}
	
	// Both lifecycle methods only forward to the parent so the OSGi Activate and Deactivate
	// annotations attach to this component.
	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
}
