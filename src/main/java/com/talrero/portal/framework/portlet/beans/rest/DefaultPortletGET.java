/*
 * Registers a "get" dispatch handler, category "get", anonymous auth level, for the "portlet" type
 * with the "portlet" layout. Its behavior is inherited from RestfulPCAHandler; immediate=true
 * makes Declarative Services activate it once satisfied.
 */
package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Provides default GET handling for unspecified portlets
 */
@Component(service = IDispatchHandler.class, property={"name:String=get","category:String=get","authLevel:String=anonymous", "type:String=portlet", "layout:String=portlet"}, immediate=true)
public class DefaultPortletGET extends RestfulPCAHandler {
	
	// Delegates activation with the unchanged configuration; a thrown InitializationException
	// leaves the component unactivated.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}   
    
}
