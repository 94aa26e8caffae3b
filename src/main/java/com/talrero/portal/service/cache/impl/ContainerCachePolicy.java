package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICachePolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link DefaultMemoryPolicy} bound to the {@link ContainerCache}.
 */
@Component(service = ICachePolicy.class,
immediate = true,
property = {"name:String=ContainerCachePolicy", "minSize:Integer=500", "maxSize:Integer=1000000", 
	"sizeStep:Double=0.1","stepUpMemory:Double=0.7",
	"stepDownMemory:Double=0.85", "schedule:Integer=30", "policyEnabled:Boolean=true"}
)
public class ContainerCachePolicy extends DefaultMemoryPolicy
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	

	/**
	 * An OSGi callback to bind a cache to this policy instance. The
	 * reference is mandatory.
	 * 
	 * @param cache an instance of {@link ContainerCache}
	 */
	@Reference(target="(name=ContainerCache)")
	protected void bindCache(ICache cache)
	{
		if (logger.isTraceEnabled())
		{
			logger.trace("Bound ICache");
		}
		
		// The base policy acts on m_cache; this is the only place it is set.
		m_cache = cache;
	}
	
	/**
	 * An OSGi callback to unbind a cache from this policy instance.
	 * 
	 * @param cache an instance of {@link ContainerCache}
	 */
	protected void unbindCache(ICache cache)
	{
		if (logger.isTraceEnabled())
		{
			logger.trace("Unbound ICache");
		}
		// Cleared so the policy does not keep a cache that is no longer bound.
		m_cache = null;
	}
	
	/**
	 * An OSGi callback that invokes the same callback in base class.
	 * 
	 * @param config the object that holds activation data
	 * @see com.talrero.portal.service.cache.impl.DefaultMemoryPolicy
	 */
	@Override
	@Modified
	protected void modified(Map<String, Object>config)
	{
		super.modified(config);
	}
	
	/**
	 * An OSGi callback that invokes the same callback in base class.
	 * 
	 * @param config the object that holds activation data
	 * @throws InitializationException thrown on the package-specific or an 
	 * internal error
	 * @see com.talrero.portal.service.cache.impl.DefaultMemoryPolicy
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object>config) throws InitializationException
	{
		super.activate(config);
	}

	/**
	 * An OSGi callback that invokes the same callback in base class.
	 * @see com.talrero.portal.service.cache.impl.DefaultMemoryPolicy
	 */
	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
}
