/*
 * Connects subscription matching to the OSGi lifecycle. The overrides only attach the Declarative
 * Services annotations and pass straight to NotificationDelivererInitializer, while startDeliverer
 * and stopDeliverer drive the single SubscriptionNotificationDeliverer instance.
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

/**
 * Starts the matching of portal events to subscriptions on the servers in the notification role;
 * when clustered it takes the portal events from the "queue" property's queue.
 */
@Component(
		service = IInitializable.class,
		property = { "name:String=SubscriptionNotificationDelivery",
				"queue=com.talrero.portal.notification.portal.msg.queue.messages" },
		 immediate = true)
public class SubscriptionNotificationInitializer extends NotificationDelivererInitializer {

	// A mandatory static reference, so the component activates only once a cluster provider is
	// bound.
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

	// The base class's isClustered flag decides whether the deliverer listens on this queue or
	// registers as a local portal event listener. stop later removes whichever registration start
	// made, using the flag the deliverer stored.
	@Override
	protected void startDeliverer(String queue_name) {
		SubscriptionNotificationDeliverer.getInstance().start(queue_name, isClustered);
	}

	@Override
	protected void stopDeliverer() {
		SubscriptionNotificationDeliverer.getInstance().stop();
	}

}
