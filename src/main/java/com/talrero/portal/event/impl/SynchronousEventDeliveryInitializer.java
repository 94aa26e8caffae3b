/*
 * A Declarative Services component named SynchronousEventDelivery using config:/eventService.xml,
 * with no cluster provider reference. Its bind, activate and deactivate methods only forward to
 * EventDeliveryInitializer.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true,
		service = IInitializable.class,
		property = {"name:String=SynchronousEventDelivery", "configFile:String=config:/eventService.xml"})
public class SynchronousEventDeliveryInitializer extends EventDeliveryInitializer {
	
	// Mandatory reference, so the runtime binds the event container support before activate is
	// called.
	@Reference
	@Override
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
		super.bindEventSystem(eventSystem);
	}	

	@Activate
	@Override
    protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	@Override
    protected void deactivate() {
		super.deactivate();
	}	
	
}
