package com.talrero.portal.service.jcr.session;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a private implementation of the service that maintains a pool of JCR sessions issued
 * using administrator credentials. It is not exposed via any component framework to anyone outside
 * of the "portal" host plugin.  Instances of this are not intended to be thread safe.
 * As the JCR sessions in the pool are not intended to be shared and are total exposed to
 * the caller to the getAdminSession() operation.
 */
public class AdminJcrSessionProvider implements IAdminJcrSessionProvider
{
	
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Milliseconds between checkout attempts.
	 */
	private static final int POOL_WAIT_TIME = 100;
	/**
	 * With the wait above, a caller blocks at most about 20 x 100 ms = 2 seconds.
	 */
	private static final int POOL_CHECK_COUNT_MAX = 20;
	
	protected AdminJcrSessionPoolManager m_PoolManager = null;
	protected JcrSessionPool m_pool = null;
	
	protected static AdminJcrSessionProvider instance = null;

	/**
	 * Lazy and unsynchronized, so concurrent first calls can create more than one instance.
	 */
	public static AdminJcrSessionProvider getInstance()
	{
		if (instance == null)
		{
			instance =  new AdminJcrSessionProvider();
		}
		return instance;
	}
	
	protected AdminJcrSessionProvider()
	{
		initialize();
	}
	
	protected void initialize() 
	{
		// Sizes are passed as strings; the pool starts with 4 sessions and never holds more than
		// 50.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pool.name", "AdminJcrSessionPool");
		params.put("pool.size.min", "0");
		params.put("pool.size.max", "50");
		params.put("pool.size.init", "4");
		
		try 
		{
			m_PoolManager = new AdminJcrSessionPoolManager();
			m_PoolManager.initialize(params);
			m_pool = new JcrSessionPool("AdminJcrSessionPool");
			m_pool.initialize(m_PoolManager, params);
		}
		catch (Exception e)
		{
			// On failure the pool may stay null, after which getAdminSession always returns null.
			logger.warn("Error initializing Jcr Session pool", e);
		}
		
	}
	
	public void shutdown() 
	{
		if (m_pool != null) 
		{
			m_pool.uninitialize();
			m_pool = null;
		}
		if (m_PoolManager != null) 
		{
			m_PoolManager.uninitialize();
			m_PoolManager = null;
		}
	}

	/**
	 * Returns null when the pool is shut down, when no session frees up within the retries, or
	 * when the sleep is interrupted.
	 */
	public Session getAdminSession()
	{
		if (m_pool == null) 
		{
			// seems pool has already shutdown
			return null;
		}
		
		Session session = null;
		int i = 0;
		while ( (i++ < POOL_CHECK_COUNT_MAX) && (session == null))
		{
			session = m_pool.checkOut();
			if (session != null) 
			{
				return session;
			}
			try
			{
				Thread.sleep(POOL_WAIT_TIME);  // 100 * 20 = 2 seconds
			}
			catch (Exception e)
			{
				break;
			}
		} 
		
		return session;
	}
	
	public void releaseAdminSession(Session session)
	{
		if (session != null)
		{
			try
			{
				// Unsaved changes are discarded so the next borrower gets a clean session.
				if (session.hasPendingChanges()) 
				{
					session.refresh(false);
				}
				m_pool.checkIn(session);
			}
			catch (Exception e)
			{
				logger.warn("Error releasing session", e);
			}
		}
	}
}
