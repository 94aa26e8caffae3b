/*
 * Registers event delivery as a Declarative Services component named RemoteEventDelivery that
 * points at config:/eventService.xml. Binding, activation and deactivation all pass straight to
 * the inherited EventDeliveryInitializer logic, and the overrides carry the annotations the
 * component runtime reads. The extra cluster provider reference makes activation wait until a
 * cluster provider is bound.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true,
		service = IInitializable.class,
		property = {"name:String=RemoteEventDelivery", "configFile:String=config:/eventService.xml"})
public class RemoteEventDeliveryInitializer extends EventDeliveryInitializer {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	// The provider is not stored. As a mandatory reference it only holds back activation, and the
	// method itself just logs at trace level.
	@Reference
	protected void bindClusterProvider(IClusterProvider clusterProvider) {
		if (logger.isTraceEnabled())
			logger.trace("Bound " + IClusterProvider.class.getSimpleName());
	}

	@Reference
	@Override
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
		super.bindEventSystem(eventSystem);
	}	

	// The runtime passes the component properties, including name and configFile, and they reach
	// the parent unchanged.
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
