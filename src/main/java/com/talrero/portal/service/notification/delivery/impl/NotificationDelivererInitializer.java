/*
 * Base lifecycle shared by the notification deliverer components. activate wraps the OSGi
 * configuration as component data and runs init. init asks the cluster provider whether this
 * server holds the notification role and whether it is clustered, and only in that role does it
 * read the queue property and call the subclass's startDeliverer. deactivate runs shutdown, which
 * calls stopDeliverer only after a successful start, so a server outside the role never stops a
 * deliverer it never started.
 */
package com.talrero.portal.service.notification.delivery.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class  NotificationDelivererInitializer implements IInitializable{

	private Logger logger = LoggerFactory.getLogger( getClass() );

	/**
	 * Set true only after startDeliverer returns normally; shutdown checks it so that
	 * stopDeliverer runs once per successful start.
	 */
	protected boolean startedDeliverer;
	/**
	 * Filled in init before startDeliverer is called, so subclasses can read it when they start
	 * their deliverer.
	 */
	protected boolean isClustered;

	protected IComponentData m_componentData;

	public NotificationDelivererInitializer() {
		this.startedDeliverer = false;
	}

	protected IComponentData getComponentData() {
		return m_componentData;
	}

	@Reference
	protected void bindClusterProvider(IClusterProvider clusterProvider) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IClusterProvider");
		}		
	}

	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}		
	}

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		if (logger.isInfoEnabled()) {
			logger.info( "Activating service" );
		}
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);        
        // The phase string is passed as is; init here does not use it.
        init(data,"services");
	}

	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}
		shutdown();
	}

	/**
	 * Starts the deliverer on the queue named by the "queue" property,
	 * but only when this server is in the notification role.
	 */
	@Override
	public void init(IComponentData data, String phase)	throws InitializationException {
		m_componentData = data;
		IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
		boolean isServerInNotificationRole = clusterProvider.isServerInRole("notification");
		isClustered = clusterProvider.isClustered();
		if (isServerInNotificationRole) {
			try {
				Map<?,?> properties = data.getProperties();
				// A missing queue property yields null, which is passed on to startDeliverer
				// unchanged.
				String queue_name = (String) properties.get("queue");
				startDeliverer(queue_name);
				startedDeliverer = true;
			}
			catch (Exception ex) {
				// Any failure while starting is logged and rethrown as an InitializationException
				// carrying the original message, and startedDeliverer stays false.
				logger.error("NotificationDelivererInitializer.init(), unexpected exception: " + ex.getMessage(), ex);
				throw new InitializationException(Service.class,"POP.004.0020",new Object[]{ ex.getMessage() },2);
			}
		}
		else {
			logger.debug("NotificationDelivererInitializer not started on none agent role");
		}
	}

	@Override
	public void shutdown() {
		if (startedDeliverer) {
			stopDeliverer();
			startedDeliverer = false;
		}
	}

	protected abstract void startDeliverer(String queue_name);
	protected abstract void stopDeliverer(); 

}
