/*
 * Declarative Services component that starts and stops the alert e-mail deliverer. Its component
 * properties give it a name and the queue it listens on. activate hands the configuration to the
 * base class, which decides whether to call startDeliverer with that queue and whether the
 * deliverer runs clustered. The bind, activate and deactivate overrides only delegate to the base
 * class and repeat the annotations on this concrete class.
 */
package com.talrero.portal.service.notification.delivery.impl;

import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(
		service = IInitializable.class,
		property = { "name:String=AlertNotificationDelivery",
				"queue=com.talrero.portal.notification.alert.msg.queue.messages" }, 
		 immediate = true)
public class AlertNotificationInitializer extends NotificationDelivererInitializer {

	@Override
	@Reference
	protected void bindClusterProvider(IClusterProvider clusterProvider) {
		super.bindClusterProvider(clusterProvider);
	}

	@Override
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		super.bindEventSystem(eventSystem);
	}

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

	@Override
	protected void startDeliverer(String queue_name) {
		// The base init sets isClustered before it calls this method, so the deliverer receives
		// the current cluster mode.
		AlertNotificationDeliverer.getInstance().start(queue_name, isClustered);
	}

	@Override
	protected void stopDeliverer() {
		AlertNotificationDeliverer.getInstance().stop();
	}

}
