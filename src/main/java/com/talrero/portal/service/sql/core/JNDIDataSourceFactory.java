package com.talrero.portal.service.sql.core;

import com.talrero.portal.webapp.jetty7.JndiHelper;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the JNDI Reference stored for each datasource and as the ObjectFactory that
 * resolves it.
 */
@Component(property="name:String=JNDIDataSource", immediate=true)
public class JNDIDataSourceFactory 
	extends Reference 
	implements ObjectFactory
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	private static final long serialVersionUID = 4328681826269836514L;

	public static final String WEBM_JDBC_PREFIX = "java:webmethods/jdbc/";

	/** 
	 * =true indicates that the service has been activated by the OSGi framework and
	 * datasources are bound to JNDI directly
	 */
	private static boolean isInit = false;
	
	/** Keep track of the datasources that should be bound when the component is activated - this
	 * is used in cases where bindings are added/rebound before the activate event occurs.
	 */
	private static Set<String> deferredDatasources = new HashSet<String>();

	/**
	 * No-arg constructor used by the component framework; the bound references come from the
	 * private constructor.
	 */
	public JNDIDataSourceFactory()
	{
		super(JNDIDataSource.class.getName(), 
		      JNDIDataSourceFactory.class.getName(), null);
	}
	
	@Activate
	protected void activate(Map<String, Object> config)
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Activating service");
		}

		// Set before the deferred set is drained, so rebind below binds directly instead of
		// deferring again.
		isInit = true;
		synchronized (deferredDatasources)
		{
			for (String datasource:deferredDatasources)
			{
				try
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Binding to JNDI for deferred datasource: " + datasource);
					}
					rebind(datasource);
				}
				catch (Exception e)
				{
					logger.error(e.getMessage(), e);
				}
			}
			deferredDatasources.clear();
		}
	}
	
	@Deactivate
	protected void deactivate()
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Deactivating service");
		}
		// After deactivation new binds are deferred again, but names already bound are not
		// unbound.
		isInit = false;
	}

	public static boolean isInitialized()
	{
		return isInit;
	}
	
	public static void bind(String dataSource) throws Exception
	{
		rebind(dataSource);
	}
	
	public static void rebind(String dataSource) throws Exception
	{
		// Before activation names are only recorded; duplicates are kept once because the set
		// ignores them. The check runs under the same lock activate drains with, so no name is
		// added after the drain.
		synchronized (deferredDatasources)
		{
			if (!isInit)
			{
				if (!deferredDatasources.contains(dataSource))
				{
					Logger logger = LoggerFactory.getLogger(JNDIDataSourceFactory.class);
					if(logger.isDebugEnabled())
					{
						logger.debug("Adding deferring bind to JNDI for datasource: " + dataSource);				
					}
					deferredDatasources.add(dataSource);		
				}
				return;
			}
		}

		JNDIDataSourceFactory ds = 
			new JNDIDataSourceFactory(dataSource);
		
		JndiHelper.bind(JNDIDataSourceFactory.WEBM_JDBC_PREFIX + dataSource, ds);
	}

	public static void unbind(String dataSource) throws Exception
	{
		// Before activation only a deferred name is dropped; nothing is unbound from JNDI.
		synchronized (deferredDatasources)
		{
			if (!isInit)
			{
				if (deferredDatasources.contains(dataSource))
				{
					Logger logger = LoggerFactory.getLogger(JNDIDataSourceFactory.class);
					
					if(logger.isDebugEnabled())
					{
						logger.debug("Removing deferred bind to JNDI for datasource: " + dataSource);			
					}
					deferredDatasources.remove(dataSource);
				}
				return;
			}
		}

		JndiHelper.unbind(JNDIDataSourceFactory.WEBM_JDBC_PREFIX + dataSource);
	}
	
	private JNDIDataSourceFactory(String dataSource)
	{
		super(JNDIDataSource.class.getName());
		// The datasource name is stored as a "jdbc" address on the reference.
		add(new StringRefAddr("jdbc", dataSource));
		classFactory = getClass().getName();
	}

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws Exception
	{
		// Uses the first component of the looked-up name, not the stored "jdbc" address, as the
		// datasource name.
		return new JNDIDataSource(name.get(0));
	}
}
