package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clustered transient cache component that depends on container event
 * support.
 */
@Component(
	service = {ICache.class, ITimedCache.class},
	immediate = true,
	property = {"name:String=ContainerCache", "maxSize:Integer=5000", "isClustered:Boolean=true", "ID:Integer=9"}
)
public class ContainerCache extends TransientCache
{
	// This logger shadows any logger field of the base class; trace output from this class uses
	// this one.
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Binds the IEventContainerSupport service. The reference is required
	 * for this component to activate; the service itself is not stored.
	 * 
	 * @param eventSystem the bound interface
	 */
	@Reference 
	protected void bindEventSystem(IEventContainerSupport eventSystem)
	{
		if (logger.isTraceEnabled())
		{
			logger.trace("Bound IEventContainerSupport");
		}
	}

	/**
	 * An OSGi callback that invokes the same callback in base class.
	 * 
	 * @param config the object that holds activation data
	 * @see com.talrero.portal.service.cache.impl.TransientCache
	 */
	@Override
	@Modified
	protected void modified(Map<String,Object> config)
	{
		super.modified(config);
	}
	
	/**
	 * An OSGi callback that invokes the same callback in base class.
	 * 
	 * @param config the object that holds activation data
	 * @throws InitializationException thrown on the package-specific or an 
	 * internal error
	 * @see com.talrero.portal.service.cache.impl.TransientCache
	 */
	@Override
	@Activate 
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	/**
	 * An OSGi callback that invokes the same callback in base class.
	 * @see com.talrero.portal.service.cache.impl.TransientCache
	 */
	@Override
	@Deactivate 
	protected void deactivate()
	{
		super.deactivate();
	}
}
