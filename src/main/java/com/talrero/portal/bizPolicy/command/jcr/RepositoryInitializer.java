/*
 * Creates a JCR repository over the Jackrabbit SPI layer and publishes it both as an OSGi service
 * and under a JNDI name. activate builds the repository from RepositoryConfigImpl and registers it
 * under name=mwsRepository. It then calls init, which binds a Factory reference at "java:" plus
 * the configured jndiName. A JNDI lookup of that name runs Factory.getObjectInstance, which finds
 * the registered service again. deactivate unbinds the JNDI name first and then unregisters the
 * service.
 */
package com.talrero.portal.bizPolicy.command.jcr;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.portal.webapp.jetty7.JndiHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

import org.apache.jackrabbit.jcr2spi.Jcr2spiRepositoryFactory;
import org.apache.jackrabbit.spi.RepositoryService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service={IInitializable.class},
		property={
				"name=jcrJndiInitializer", 
				"jndiName=jcr/mwsRepository"
				},
		immediate=true
		)
public class RepositoryInitializer implements IInitializable
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	protected String jndiName;
	private Repository repository = null;
	private ServiceRegistration<Repository> serviceRegistration;
	
	// This reference only logs, but as a mandatory reference it keeps the component from
	// activating until a RepositoryService with name=mws is present. RepositoryConfigImpl looks up
	// that same service.
	@Reference( target = "(name=mws)" )
	protected void bindRepositoryService(RepositoryService repoService) 
	{
		if(logger.isTraceEnabled())
		{
			logger.trace("Bound RepositoryService");
		}
	}		

	@Activate
	protected void activate(Map<String, Object> config, BundleContext bundleContext) throws InitializationException
	{
		if(logger.isInfoEnabled())
		{
			logger.info("Activating service");
		}

		try
		{
			// create the Repository through the Jackrabbit Jcr2spi layer
			Jcr2spiRepositoryFactory factory = new Jcr2spiRepositoryFactory();
			Map<String, Object> params = new HashMap<String, Object>();
			// The factory reads the configuration from the params map under this key. A
			// RepositoryException here ends activation as an InitializationException before
			// anything is registered.
			params.put("org.apache.jackrabbit.jcr2spi.RepositoryConfig", new RepositoryConfigImpl());
			repository = factory.getRepository(params);

			// register the Repository as an OSGi service so the Reference Factory Class (see below) can look it up
			Hashtable<String, Object> serviceProps = new Hashtable<String, Object>();
			// This name is the filter Factory.getObjectInstance uses, so both must change
			// together.
			serviceProps.put("name", "mwsRepository");
			serviceRegistration = bundleContext.registerService(Repository.class, repository, serviceProps);
		}
		catch (RepositoryException re)
		{
			throw InitializationException.reuseOrWrap(re);
		}

		// init is called directly with the component's own properties, so jndiName comes from the
		// jndiName component property, here "jcr/mwsRepository".
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
		// NOTE: init is invoked here in order to propagate a JNDI binding using an OSGi service component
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

		if (serviceRegistration != null) 
		{
			serviceRegistration.unregister();
			serviceRegistration = null;
		}
	}

	/**
	 * Bind JCR Repository service to JNDI
	 */
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		try 
		{
			try 
			{
				// A failure to read the properties or to bind is rethrown as an
				// InitializationException. The name gets a "java:" prefix here and the same prefix
				// when shutdown unbinds it.
				jndiName = (String)componentData.getProperties().get("jndiName");
			}
			catch(PortalException e) 
			{
				throw new InitializationException(e, 1);
			}
			JndiHelper.bind("java:" + jndiName, new Factory());
		} 
		catch (NamingException e) 
		{
			throw new InitializationException(e, 1);
		}
	}

	/**
	 * Shutdown and unbind the Repository from JNDI.
	 */
	@Override
	public void shutdown()
	{
		// jndiName is null when init never ran, so there is nothing to unbind. An unbind failure
		// is only logged, so deactivate still goes on to unregister the service.
		if (jndiName != null)
		{
			try 
			{
				JndiHelper.unbind("java:" + jndiName);
			}
			catch (NamingException e) 
			{
				logger.warn(e.getMessage(), e);
			}
		}
	}

	public static class Factory extends javax.naming.Reference implements ObjectFactory
	{
		private static final long serialVersionUID = 1832069284483801076L;

		public Factory() 
		{
			// The Reference names Repository as the bound type and this class as its object
			// factory, with no factory location, so JNDI lookups resolve through
			// getObjectInstance.
			super(Repository.class.getName(), Factory.class.getName(), null);
		}

		// Looks up the Repository service registered by RepositoryInitializer.activate
		@Override
		public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception 
		{
			Bundle bundle = FrameworkUtil.getBundle(getClass());
			BundleContext bundleContext = bundle.getBundleContext();
			Collection<ServiceReference<Repository>> serviceReferences = bundleContext.getServiceReferences(Repository.class, "(name=mwsRepository)");
			// Returns the service from the first matching reference, or null when none is
			// registered. The service is released in the finally right after it is obtained, so
			// the caller gets the object without a held usage count.
			for (Iterator<ServiceReference<Repository>> iterator = serviceReferences.iterator(); iterator.hasNext(); ) 
			{
				ServiceReference<Repository> next = iterator.next();
				try
				{
					return bundleContext.getService(next);
				}
				finally
				{
					bundleContext.ungetService(next);
				}
			}
			return null;
		}
	}
}
