/*
 * Connects the generic initializer's start and stop hooks to the singleton email deliverer,
 * passing along the queue name.
 */
package com.talrero.portal.widget.impl.wm_emailagent;

import com.talrero.portal.service.notification.delivery.impl.NotificationDelivererInitializer;

public class EmailDelivererInitializer extends NotificationDelivererInitializer {
	
	/**
	 * getInstance creates the deliverer and starts its workers if none exists.
	 */
	protected void stopDeliverer() {
		EmailNotificationDeliverer.getInstance().stop();
	}
	protected void startDeliverer(String queue_name) {
		EmailNotificationDeliverer.getInstance().start(queue_name);
	}
}
