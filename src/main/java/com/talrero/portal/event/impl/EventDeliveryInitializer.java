/*
 * Starts one phase of the event delivery service through the DeliveryService singleton. The phase
 * is chosen by the component's name property, and the component's config file is passed to the
 * start call. activate wraps the OSGi config in OsgiServiceComponentData and calls init.
 * deactivate calls shutdown, which uses a static flag so the delivery service is shut down at most
 * once, whichever instance or subclass asks first.
 */
package com.talrero.portal.event.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

@SuppressWarnings("nls")
public class EventDeliveryInitializer implements IInitializable 
{
	private Logger logger = LoggingUtils.getLogger("eventService", this.getClass());
	
	/**
	 * init compares these phase names to the name property without regard to case.
	 */
	private final String SYNCHRONOUS_DELIVERY_PHASE = "SynchronousEventDelivery";
	private final String ASYNCHRONOUS_DELIVERY_PHASE = "AsynchronousEventDelivery";
	private final String REMOTE_DELIVERY_PHASE = "RemoteEventDelivery";
	private final String REMOTE_OB_DELIVERY_PHASE = "RemoteEventOBDelivery";
	private final String REMOTE_IB_DELIVERY_PHASE = "RemoteEventIBDelivery";
	private final String STALL_PHASE = "Stall";
	
	/**
	 * Static, so it is shared by all instances and subclasses. Once set, it is never reset.
	 */
	private static boolean s_shutdown = false;
  
	public EventDeliveryInitializer() 
	{
		super();
	}

	/**
	 * The service is only logged, not stored. As a mandatory reference, it keeps the component
	 * from activating until an IEventContainerSupport service exists.
	 */
	@Reference
	protected void bindEventSystem(IEventContainerSupport iEventSystem) 
	{
		if(logger.isTraceEnabled())
		{
			logger.trace("Bound IEventContainerSupport");
		}
	}

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		if(logger.isInfoEnabled())
		{
			logger.info("Activating service");
		}
    
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
		init(data, "services");
	}

	@Deactivate
	protected void deactivate()
	{
		if(logger.isInfoEnabled())
		{
			logger.info("Deactivating service");
		}
    
		shutdown();
	}
  
	public void init(IComponentData initCompData, String compId) throws InitializationException 
	{
		DeliveryService delivery_service = DeliveryService.getInstance();
    
		String phase_name = getInitPhaseName(initCompData);
		String config_file = null;
		try 
		{
			// Any failure is swallowed and config_file stays null. That null is then passed to
			// whichever start call the phase makes.
			config_file = initCompData.getConfigFile();
		} 
		catch (Exception ex) 
		{
		}
    
		// The context class loader is switched to this class's loader while a phase starts. The
		// finally block restores it even when a start call throws.
		ClassLoader oldContextCL = Thread.currentThread().getContextClassLoader();
		try 
		{
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		
			if (SYNCHRONOUS_DELIVERY_PHASE.equalsIgnoreCase(phase_name))
			{
				delivery_service.startLocalSynchronousDelivery(config_file);
			} 
			else if (ASYNCHRONOUS_DELIVERY_PHASE.equalsIgnoreCase(phase_name)) 
			{
				delivery_service.startLocalAsynchronousDelivery(config_file);
				// The batch is processed only after asynchronous delivery has been started, using
				// the same config file.
				delivery_service.processEventBatch(config_file);
			} 
			else if (REMOTE_DELIVERY_PHASE.equalsIgnoreCase(phase_name)) 
			{
				delivery_service.startRemoteDelivery(config_file);
			} 
			else if (REMOTE_OB_DELIVERY_PHASE.equalsIgnoreCase(phase_name)) 
			{
				if(logger.isDebugEnabled())
				{
					logger.debug("Remote OB delivery is not yet available");
				}
			} 
			else if (REMOTE_IB_DELIVERY_PHASE.equalsIgnoreCase(phase_name)) 
			{
				setPortletInstantiator();
				if(logger.isDebugEnabled())
				{
					logger.debug("Remote IB delivery is not yet available");
				}
			} 
			else if (STALL_PHASE.equalsIgnoreCase(phase_name)) 
			{
				try 
				{
					Map<?, ?> properties = initCompData.getProperties();
					// Only a positive numeric delay stalls the calling thread, for that many
					// milliseconds. A missing, zero or negative delay does nothing. A non-numeric
					// or non-string value throws, and the catch below logs it as a warning.
					String delay_string = (String) properties.get("delay");
					if (delay_string != null) 
					{
						long delay = Long.parseLong(delay_string);
						if (delay > 0) 
						{
							logger.info("Stalling the system for " + delay + " ms");
							// wait requires holding the monitor of the object it is called on, so
							// the thread locks the string itself and then waits out the timeout.
							synchronized (delay_string) 
							{
								delay_string.wait(delay);
							}
						}
					}
				} 
				catch (Exception ex) 
				{
					logger.warn("Failed to stall the system, Exception " + ex.getMessage(), ex);
				}
			} 
			else 
			{
				// Any other name lands here and only logs a warning. That includes null, which
				// equalsIgnoreCase never matches, and the error text from getInitPhaseName.
				logger.warn("Unknown event initialization phase: " + phase_name + ", phase id = " + compId);
			}
		} 
		finally 
		{
			Thread.currentThread().setContextClassLoader(oldContextCL);
		}
	}
  
	private void setPortletInstantiator() 
	{
	}

	/**
	 * The finally block sets the flag even if DeliveryService shutdown throws, so a failed
	 * shutdown is not tried again.
	 */
	public synchronized void shutdown() 
	{
		try 
		{
			if (!s_shutdown) 
			{
				DeliveryService.getInstance().shutdown();
			}
		} 
		finally 
		{
			s_shutdown = true;
		}
	}
  
	/**
	 * Returns null when the name property is missing. If reading it fails, it returns a bracketed
	 * text naming the exception class.
	 */
	private static String getInitPhaseName(IComponentData component_data) 
	{
		try 
		{
			Map<?, ?> properties = component_data.getProperties();
			return (String) properties.get("name");
		} 
		catch (Exception ex) 
		{
			return "[Error: " + ex.getClass().getName() + "]";
		}
	} 
}
