/*
 * Connects the portal's WS-Stack client to Axis2. On activation it attaches a listener to this
 * bundle's context for ConfigurationContext services. Each context found is handed to
 * WSSContentProvider.init, whether it was published before or after the listener existed.
 * Deactivation removes the listener. A static helper raises OpenAjax events carrying SOAP monitor
 * data.
 */
package com.talrero.portal.webservices.wss;

import com.talrero.caf.faces.data.ws.wss.WSSContentProvider;
import com.talrero.event.impl.OpenAjaxEvent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.portal.webservices.SOAPMonitorData;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.axis2.context.ConfigurationContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IInitializable.class, property = { "name:String=wsStackClientInitializer" }, immediate = true)
public class WSStackClientInitializer implements IInitializable {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * the service listener responsible for passing on to WSCH the Axis2
	 * {@link ConfigurationContext} registered as OSGi service by MWS-WS-Stack
	 */
	private WssServiceListener servListener;

	// Only traces, but as a mandatory reference it keeps the component from activating until an
	// IClusterProvider is available.
	@Reference
	protected void bindClusterProvider(IClusterProvider service) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IClusterProvider");
	}

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		if (logger.isInfoEnabled()) {
			logger.info("Activating service");
		}

		OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
		init(data, "services");
	}

	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}

		shutdown();
	}

	private class WssServiceListener implements ServiceListener {
		private Logger logger = LoggerFactory.getLogger(this.getClass());

		/**
		 * MessageFormat fills {0} with the class name, giving
		 * "(objectClass=org.apache.axis2.context.ConfigurationContext)".
		 */
		private static final String OBJ_CLASS_REF = "(objectClass={0})"; //$NON-NLS-1$

		private final BundleContext bc;

		/**
		 * listen for the registration of an Axis2's {@link ConfigurationContext}
		 * 
		 * @param bc
		 *            - the bundle context
		 * @throws InvalidSyntaxException
		 */
		public WssServiceListener(BundleContext bc) throws InvalidSyntaxException {
			this.bc = bc;
			// The listener is added before existing services are queried, so a registration
			// between the two steps is not missed. Such a context may then be passed on twice,
			// once by the event and once by the loop.
			this.bc.addServiceListener(this, MessageFormat.format(OBJ_CLASS_REF, ConfigurationContext.class.getName()));
			// A null filter matches all services of the class. The result is null when none are
			// registered, hence the check.
			ServiceReference<?>[] refs = this.bc.getServiceReferences(ConfigurationContext.class.getName(), null);
			if (refs != null) {
				for (ServiceReference<?> ref : refs) {
					// Already-registered contexts are replayed as REGISTERED events through the
					// same handler.
					serviceChanged(new ServiceEvent(ServiceEvent.REGISTERED, ref));
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.osgi.framework.ServiceListener#serviceChanged(org.osgi.framework.ServiceEvent
		 * )
		 */
		@Override
		public synchronized void serviceChanged(ServiceEvent event) {
			// Synchronized because framework callbacks and the constructor's replay can arrive on
			// different threads.
			switch (event.getType()) {
			case ServiceEvent.REGISTERED:
				logger.info("MWS WS-Stack client init: found a registered Axis2 configuration context");
				ConfigurationContext ctx = (ConfigurationContext) bc.getService(event.getServiceReference());

				// These checks only log warnings; the context is still passed on below.
				if (ctx==null) {
					logger.warn("MWS WS-Stack client init: Axis2 configuration context is null!");
				}
				else if (ctx.getAxisConfiguration()==null) {
					logger.warn("MWS WS-Stack client init: Axis2 configuration is null!");
				}
				
				// pass the Axis2 configuration context to WSCH so that it
				// can call the WS-Stack
				WSSContentProvider.init(ctx);
				break;
			// MODIFIED and UNREGISTERING events are ignored, so nothing is passed on when a
			// context changes or is withdrawn.
			default:
				break;
			}
		}
	}

	// Wraps type, id, target and SOAP text in SOAPMonitorData and raises it on the SOAP monitor
	// OpenAjax topic.
	public static void publishMessage(Long id, Integer type, String target, String soap) {
		OpenAjaxEvent event = new OpenAjaxEvent(SOAPMonitorData.OpenAjax_TOPIC, new SOAPMonitorData(type, id, target, soap));
		event.raise();
	}

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			// The listener is attached through the bundle context here and also handles
			// contexts that were registered before it was added.
			this.servListener = new WssServiceListener(FrameworkUtil.getBundle(this.getClass()).getBundleContext());
		} catch (InvalidSyntaxException e) {
			// Raised only if the objectClass filter cannot be parsed.
			throw new InitializationException(e); 
		} 
	}
	
	@Override
	public void shutdown() {
		// The null check covers shutdown after init failed or never ran.
		if (this.servListener != null)
			FrameworkUtil.getBundle(this.getClass()).getBundleContext().removeServiceListener(this.servListener);

	}

}
