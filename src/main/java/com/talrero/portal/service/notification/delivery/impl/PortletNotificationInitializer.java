/*
 * Declarative Services component that starts and stops the portlet notification deliverer on its
 * own named queue. activate passes the configuration to the base class, whose init records the
 * cluster mode and then starts the deliverer, but only on a server in the notification role. The
 * bind, activate and deactivate overrides only delegate to the base class and repeat the
 * annotations on this concrete class.
 */
package com.talrero.portal.service.notification.delivery.impl;

import com.talrero.portal.system.IComponentData;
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
		property = { "name:String=PortletNotificationDelivery",
				"queue=com.talrero.portal.notification.thing.msg.queue.messages" }, 
		 immediate = true)
public class PortletNotificationInitializer extends NotificationDelivererInitializer {

	// This field hides the base class field of the same name; init() fills only the base one, so
	// the getter here reads the base one.
	protected IComponentData m_componentData;

	@Override
	protected IComponentData getComponentData() {
		return super.m_componentData;
	}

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
		// The base init sets isClustered before calling here, so the deliverer registers on the
		// queue only when the server is clustered and otherwise listens locally.
		PortletNotificationDeliverer.getInstance().start(queue_name, isClustered);
	}

	@Override
	protected void stopDeliverer() {
		// Called from the base shutdown only after a successful start.
		PortletNotificationDeliverer.getInstance().stop();
	}

}
