/*
 * Provisions JMS objects on a Nirvana realm and publishes them in one JNDI context held in a
 * static field shared by all instances. createInitialContext first copies decrypted lax.nl.env.*
 * properties into plain system properties, then builds the context from the RNAME realm, so those
 * properties must exist before it runs. Connection factories are only bound in JNDI, while queues
 * and topics are first created as realm channels through a short-lived nSession and then bound;
 * the delete methods undo the same steps. Most failures are logged rather than thrown.
 */
package com.talrero.portal.jms.um;

import com.pcbsys.foundation.utils.fEnvironment;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nChannelAlreadyExistsException;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nChannelNotFoundException;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionFactory;
import com.pcbsys.nirvana.nJMS.ConnectionFactoryImpl;
import com.pcbsys.nirvana.nJMS.Constants;
import com.pcbsys.nirvana.nJMS.DestinationImpl;
import com.pcbsys.nirvana.nJMS.QueueConnectionFactoryImpl;
import com.pcbsys.nirvana.nJMS.QueueImpl;
import com.pcbsys.nirvana.nJMS.TopicConnectionFactoryImpl;
import com.pcbsys.nirvana.nJMS.TopicImpl;
import com.pcbsys.nirvana.nJMS.XAConnectionFactoryImpl;
import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.msg.jms.JMSStdConnProvider;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public abstract class UmJMSClient extends JMSStdConnProvider
{
	/**
	 * Static and shared by all instances; most failures in this class end up here instead of being
	 * thrown.
	 */
	protected static Logger logger = LoggerFactory.getLogger(UmJMSClient.class);	
	protected static final char DOT = '.';
	protected static final char SLASH = '/';
	/**
	 * System property holding the realm name; setUMEnvironment can fill it from lax.nl.env.RNAME.
	 */
	public static final String UM_RNAME_PROP = "RNAME";
	
	/**
	 * Static, so every instance reads and replaces the same context; while it is null, most bind
	 * and unbind methods do nothing.
	 */
	private static Context jndiContext;
	
	
	protected UmJMSClient()
			throws InitializationException
	{
	}


	/**
	 * setUMEnvironment must run first because the context setup reads the system properties it
	 * writes. Returns true whenever a context exists afterwards, including an older one kept when
	 * the realm name is empty.
	 */
	protected boolean createInitialContext()
	{		
		setUMEnvironment();
		createJNDIContext(); //create the context
		
		return jndiContext != null;
	}
	
	
	/**
	 * Close errors are ignored since the context is discarded anyway; m_endpointAddress is cleared
	 * together with it.
	 */
	protected void resetContext()
	{
		if (jndiContext != null)
		{
			try {jndiContext.close();}
			catch (NamingException e) {}
			jndiContext = null;
			m_endpointAddress = null;
		}
	}
	

	/**
	 * rebind replaces any existing binding, so repeated calls overwrite rather than fail; failures
	 * only log a warning.
	 */
	void createStringVal(String name, String val)
	{
		if ( jndiContext != null )
		{
			try
			{
				jndiContext.rebind(name, val);
			}catch(Exception e)
			{
				logger.warn("Unable to bind "+name,e);
			}
		}
	}


	/**
	 * Wraps the realm name in a DestinationImpl; rebind overwrites an earlier factory under the
	 * same name. The topic and generic factory methods below follow the same pattern.
	 */
	protected void createQueueConnectionFactory(String name)
	{
		if ( jndiContext != null )
		{
			try
			{
		        QueueConnectionFactoryImpl qcf = new QueueConnectionFactoryImpl(new DestinationImpl(getUMRealmName()));
				jndiContext.rebind(name,qcf);
			}catch(Exception e)
			{
				logger.error("Unable to JMS createQueueConnectionFactory "+name,e);
			}
		}
	}

	
	protected void createTopicConnectionFactory(String name)
	{
		if ( jndiContext != null )
		{
			try
			{
			        TopicConnectionFactoryImpl tcf = new TopicConnectionFactoryImpl(new DestinationImpl(getUMRealmName()));
				jndiContext.rebind(name,tcf);
			}catch(Exception e)
			{
				logger.error("Unable to JMS createTopicConnectionFactory "+name,e);
			}
		}
	
	}


	protected void createConnectionFactory(String name)
	{
		if ( jndiContext != null )
		{
			try
			{
			        ConnectionFactoryImpl cf = new ConnectionFactoryImpl(new DestinationImpl(getUMRealmName()));
				jndiContext.rebind(name,cf);
			}catch(Exception e)
			{
				logger.error("Unable to JMS createConnectionFactory "+name,e);
			}
		}
	}
	
	
	protected void createXAConnectionFactory(String name)
	{
		try
		{
		        // Unlike the other factories, the XA factory takes the realm name string directly.
		        XAConnectionFactoryImpl cf = new XAConnectionFactoryImpl(getUMRealmName());
				jndiContext.rebind(name,cf);
		}catch(Exception e)
		{
			logger.error("Unable to JMS createXAConnectionFactory "+name,e);
		}
	}
	
	
	/**
	 * Works in two independent phases: create the realm channel, then bind a QueueImpl in JNDI,
	 * even if the first phase failed. The channel uses slashes while JNDI keeps dots, e.g.
	 * "portal.jobs.q" becomes channel "portal/jobs/q" but is bound as "portal.jobs.q". An existing
	 * channel is ignored and rebind overwrites, so repeated calls do not fail.
	 */
	protected void createQueue(String name,QueueType type, boolean sync, int capacity)
	{
		nChannelAttributes nca = new nChannelAttributes();
		
		nSession session = null;
		try
		{
		    nca.setName(name.replace(DOT,SLASH)); // Channel Name should be separated by slash, not dot
		    nca.setType(type.getType());
		    if ( sync )
			nca.getProperties().setSyncOnEachWrite(sync);
		    
		    // A positive capacity wins; otherwise a positive global store capacity applies, else
		    // no maximum is set here. Example: capacity 0 with a global value of 5000 gives max
		    // 5000 with honor-capacity-when-full on.
		    if ( capacity > 0 )
		    {
		        nca.setMaxEvents(capacity);
		        nca.getProperties().setHonorCapacityWhenFull(true);
		    }
		    else
		    {
		       int globalCapacity = Constants.getGlobalStoreCapacity();
		       if ( globalCapacity > 0 )
		       {
		           nca.setMaxEvents(globalCapacity);
		           nca.getProperties().setHonorCapacityWhenFull(true);
		       }
		    }
		    
		    nca.getProperties().setPerformAutomaticMaintenance(true);
		    // On nSecurityException the create is retried once on the same session; an exception
		    // from the retry reaches the outer catches, where an existing channel is ignored and
		    // anything else is logged.
		    try
		    {
		        session = getUMSession();
		        if (null != session)
		        {
		            session.createQueue(nca);
		        }
		    } catch (nSecurityException ex)
		    {
		        if (null != session)
		        {
		            session.createQueue(nca);
		        }
		    }
		}catch(nChannelAlreadyExistsException e)
		{
			//ignore
		}catch(Exception e)
		{
			logger.error("Unable to UM createQueue "+name,e);
		}
		finally
		{
			closeUMSession(session);
		}

		
		try
		{
			QueueImpl queue = new QueueImpl(name);
			jndiContext.rebind(name,queue);
		}catch(Exception e)
		{
			logger.error("Unable to JMS createQueue "+name,e);
		}
		
	}
	
	/**
	 * Mirrors createQueue, except that it creates a channel with the JMS engine enabled and binds
	 * a TopicImpl.
	 */
	protected void createTopic(String name,QueueType type, boolean sync, int capacity)
	{
		nChannelAttributes nca = new nChannelAttributes();

		nSession session = null;
		try
		{
			 nca.setName(name.replace(DOT,SLASH)); // Channel Name should be separated by slash, not dot
			    nca.setType(type.getType());
			    nca.useJMSEngine(true);
			    if ( sync )
				nca.getProperties().setSyncOnEachWrite(sync);
			    
			    if ( capacity > 0 )
			    {
			        nca.setMaxEvents(capacity);
			        nca.getProperties().setHonorCapacityWhenFull(true);
			    }
			    else
			    {
			       int globalCapacity = Constants.getGlobalStoreCapacity();
			       if ( globalCapacity > 0 )
			       {
			           nca.setMaxEvents(globalCapacity);
			           nca.getProperties().setHonorCapacityWhenFull(true);
			       }
			    }
			    
			    nca.getProperties().setPerformAutomaticMaintenance(true);
			    try
			    {
			        session = getUMSession();
			        if (null != session)
			        {
			            session.createChannel(nca);
			        }
			    } catch (nSecurityException ex)
			    {
			        if (null != session)
			        {
			            session.createChannel(nca);
			        }
			    }
		}catch(nChannelAlreadyExistsException e)
		{
			//ignore
		}catch(Exception e)
		{
			logger.error("Unable to UM createTopic "+name,e);
		}
		finally
		{
			closeUMSession(session);
		}

		
		try
		{
				TopicImpl topic = new TopicImpl(name);
				jndiContext.rebind(name,topic);
		}catch(Exception e)
		{
			logger.error("Unable to JMS createTopic "+name,e);
		}
	
	}

	
	/**
	 * A missing queue is ignored, and the JNDI unbind is attempted even if the realm delete
	 * failed.
	 */
	protected void deleteQueue(String name)
	{
		nSession session = null;
		try
		{
			nChannelAttributes nca = new nChannelAttributes();
			nca.setName(name.replace(DOT,SLASH)); // Channel Name should be separated by slash, not dot
			session = getUMSession();
			if (null != session)
			{
				session.deleteQueue(nca);
			}
		}catch(nChannelNotFoundException e)
		{
			//ignore
		}
		catch(Exception e)
		{
			// Failed to delete queue
			logger.warn("Unable to UM deleteQueue "+name,e);
		}
		finally
		{
			closeUMSession(session);
		}
			
		try
		{
			jndiContext.unbind(name);
		}catch(Exception e)
		{
			logger.warn("Unable to unbind in jndi "+name,e);
		}
	}
	
	
	/**
	 * Topic counterpart of deleteQueue, using deleteChannel before the same unbind.
	 */
	protected void deleteTopic(String name)
	{
		nSession session = null;
		try
		{
			nChannelAttributes nca = new nChannelAttributes();
			nca.setName(name.replace(DOT,SLASH)); // Channel Name should be separated by slash, not dot
			session = getUMSession();
			if (null != session)
			{
				session.deleteChannel(nca);
			}	
		}catch(nChannelNotFoundException e)
		{
			//ignore does not exist
		}
		catch(Exception e)
		{
			logger.warn("Unable to UM deleteTopic "+name,e);
		}
		finally
		{
			closeUMSession(session);
		}
			
		try
		{
			jndiContext.unbind(name);
		}catch(Exception e)
		{
			logger.warn("Unable to unbind in jndi "+name,e);
		}
	}
	
	/**
	 * Factories exist only in JNDI, so removal is a single unbind, skipped while no context
	 * exists; the two methods below work the same way.
	 */
	protected void deleteTopicConnectionFactory(String name)
	{
		if (jndiContext != null)
		{
			try
			{
				jndiContext.unbind(name);
			}catch(Exception e)
			{
				logger.warn("Unable to unbind in jndi "+name,e);
			}
		}
	}
	
	
	protected void deleteConnectionFactory(String name)
	{
		if (jndiContext != null)
		{
			try
			{
				jndiContext.unbind(name);
			}catch(Exception e)
			{
				logger.warn("Unable to unbind in jndi "+name,e);
			}
		}
	}
	
	protected void deleteQueueConnectionFactory(String name)
	{
		if (jndiContext != null)
		{
			try
			{
				jndiContext.unbind(name);
			}catch(Exception e)
			{
				logger.warn("Unable to unbind in jndi "+name,e);
			}
		}
	}
	

	/**
	 * Opens a fresh session per call: null if the realm attributes are rejected, uninitialised if
	 * init fails, so later calls on it fail and are logged by the caller. Each caller here closes
	 * it in a finally block.
	 */
	protected nSession getUMSession()
	{
		nSession session = null;
		try
		{
			session = nSessionFactory.create(new nSessionAttributes(getUMRealmName()));
		}catch(nIllegalArgumentException e)
		{
			logger.error("Unable to create nSession ",e);
		}
		try
		{
			if (null != session)
			{
				session.init();
			}
		}catch(Exception e)
		{
			logger.warn("Unable to init nSession ",e);
		}
		return session;
	}

	/**
	 * Accepts null so callers can pass getUMSession's result unchecked; close failures are only
	 * logged.
	 */
	private void closeUMSession(nSession session)
	{
		if ( session != null )
		{
		
			try
			{
				nSessionFactory.close(session);
			}catch(nIllegalArgumentException e)
			{
				logger.warn("Unable to close nSession ",e);
			}
		}	
		
	}
	
	/**
	 * Does nothing when the realm name is empty. JNDI loads the INITIAL_CONTEXT_FACTORY class
	 * through the thread's context class loader, so that loader is switched to this class's loader
	 * during construction and restored in finally. m_endpointAddress is set before construction
	 * and keeps the realm even if construction fails.
	 */
	private synchronized void createJNDIContext()
	{
		String umRealmName = getUMRealmName();
		if ( StringTools.notEmpty(umRealmName))
		{

			Hashtable<String,String> env = createEnvironmentProperties(umRealmName);
			
			ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
			try
			{
				Thread.currentThread().setContextClassLoader(UmJMSClient.class.getClassLoader());
			
				resetContext();
				m_endpointAddress = umRealmName;
								
				jndiContext = new InitialContext(env);
			
			}catch (NamingException e)
			{
				handleUMException(e);

			}finally
			{
				Thread.currentThread().setContextClassLoader(currentClassLoader);
			}
		}
	}

	/**
	 * Starting from the root cause, follows causes while the throwable is an nBaseClientException,
	 * then logs its cause's message if it has one, else its own. Example: nBaseClientException A
	 * caused by nBaseClientException B caused by IOException C stops at C and logs C's message.
	 * Without a root cause the whole exception is logged.
	 */
	private void handleUMException(NamingException e)
	{
		Throwable t = e.getRootCause();
		while ( t instanceof nBaseClientException)
		{
			if ( t.getCause() != null)
				t = t.getCause();
			else
				break;
		}
		
		String msg = "Unable to create JNDI context: ";
		if ( t != null )
		{
			logger.warn(msg+ (t.getCause() != null ? t.getCause().getMessage() : t.getMessage()));
		}
		else
			logger.warn(msg,e);
	}

	/**
	 * All entries but the authentication mode can be overridden by system properties:
	 * CONTEXT_FACTORY, PROVIDER_URL (defaulting to the realm name), PRINCIPAL and PASSWORD.
	 */
	protected Hashtable<String,String> createEnvironmentProperties(String umRealmName)
	{
		Hashtable<String,String> env = new Hashtable<String,String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY,System.getProperty("CONTEXT_FACTORY","com.pcbsys.nirvana.nSpace.NirvanaContextFactory"));
		env.put(Context.PROVIDER_URL,System.getProperty("PROVIDER_URL",umRealmName));
		
			env.put(Context.SECURITY_AUTHENTICATION,"simple");
			env.put(Context.SECURITY_PRINCIPAL,System.getProperty("PRINCIPAL","mwsJMSAdmin"));
			env.put(Context.SECURITY_CREDENTIALS,System.getProperty("PASSWORD","<password>"));
		return env;
	}

	/**
	 * Builds the context lazily when a realm name is set; still returns null if none is set or
	 * creation fails.
	 */
	protected Context getJNDIContext()
	{
		if (jndiContext == null && StringTools.notEmpty(getUMRealmName()))
		{
			createInitialContext();
		}
		
		return jndiContext;
	}
	

	/**
	 * Decrypts each listed lax.nl.env.<NAME> property into <NAME> before fEnvironment's proxy and
	 * SSL setup runs.
	 */
	private void setUMEnvironment()
	{
		processEnvironmentVariable("RNAME");
		processEnvironmentVariable("PRINCIPAL");
		processEnvironmentVariable("PASSWORD");
		processEnvironmentVariable("CONTEXT_FACTORY");
		processEnvironmentVariable("PROVIDER_URL");
		processEnvironmentVariable("LOGLEVEL");
		processEnvironmentVariable("HPROXY");
		processEnvironmentVariable("HAUTH");
		processEnvironmentVariable("CKEYSTORE");
		processEnvironmentVariable("CKEYSTOREPASSWD");
		processEnvironmentVariable("CAKEYSTORE");
		processEnvironmentVariable("CAKEYSTOREPASSWD");
		
		fEnvironment.setProxyEnvironments();
		fEnvironment.setSSLEnvironments();	
	}

	/**
	 * Read on every call, so a changed RNAME applies to the next context or session; null when
	 * unset.
	 */
	protected String getUMRealmName()
	{
		return System.getProperty(UM_RNAME_PROP);
	}

	/**
	 * Only a non-null decrypted value overwrites the property; if decryption throws, the error is
	 * logged and the old value stays.
	 */
	private static void processEnvironmentVariable(String variable)
	{
		String laxVAR = null;
		try
		{
			laxVAR = CipherUtil.decrypt(System.getProperty("lax.nl.env." + variable));
		} catch (Exception e)
		{
			logger.error("Unable to decrypt variable lax.nl.env." + variable, e);
		}
		if (laxVAR != null)
			System.setProperty(variable, laxVAR);
	}

	/**
	 * Empty override, so the inherited registration steps do nothing here; createQueue,
	 * createTopic and the factory methods do the binding.
	 */
	@Override
	protected void registerQueue(Element destination) throws JMSException, NamingException, Exception
	{	
		//override from base class
		//not needed in the UM version
	}


	@Override
	protected void registerTopic(Element destination) throws JMSException, NamingException, Exception
	{	
		//override from base class
		//not needed in the UM version
	}


	@Override
	protected void registerFactory(Element factory) throws JMSException, NamingException
	{
		//override from base class
		//not needed in the UM version
	}

	
}
