package com.talrero.portal.service.jcr.session;

import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IPooledObjectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jcr.Repository;
import javax.jcr.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class maintains the pool for managing JCR sessions issued under the admin credentials.
 */
public class AdminJcrSessionPoolManager implements IPooledObjectManager<Session>
{
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	protected Repository m_repo = null;
	protected String m_workspaceName = null;
	
	public AdminJcrSessionPoolManager() 
	{
	}

	public void initialize(Map<String, Object> params) throws Exception
	{
	}
	
	public void uninitialize() 
	{
	}
	
	
	/**
	 * Builds exactly size sessions; a slot whose creation failed holds null, so the list can
	 * contain nulls.
	 */
	public List<Session> create(int size)
	{
		List<Session> result = new ArrayList<Session>(size);
		for (int i=0; i<size; i++) 
		{
			result.add(create());
		}
		return result;
	}
	
	/**
	 * Never throws; any failure, including errors, is logged and null is returned instead.
	 */
	public Session create()
	{
		Session session = null;
		try
		{
			session = createAdminSession();
		}
		catch (Throwable e)
		{
			logger.error("Error creating new admin JCR session", e);
		}
		return session;
	}
	
	protected Session createAdminSession() throws Exception
	{
		Session newSession = null;
		IContext currentContext = null;
		try
		{
			// Sessions are opened as the user behind the "dir.admin.user" alias, whatever context
			// the calling thread had.
			IContext adminContext = ContextFactory.acquireContextByAlias("dir.admin.user", false, false);
			
			// change the current context to the admin context for this new session.
			currentContext = setCurrentContext(adminContext);
			
			// login() takes no credentials, so the repository resolves the caller from the thread
			// context swapped in just above.
			newSession = getRepository().login();
		}
		finally
		{
			// Runs even when login fails so the thread never keeps the admin context; if acquiring
			// the admin context threw first, this sets the context to null.
			try
			{
				// make sure we restore the previous IContext
				setCurrentContext(currentContext);
			}
			catch (PortalException ex)
			{
				LogUtils.log("Failed to restore IContext after creating new admin JCR session", ex);
			}
		}
		return newSession;
	}
	
	
	/**
	 * Saving before logout persists any pending changes; a null session ends up in the catch and
	 * is only logged.
	 */
	public void destroy(Session session) 
	{
		try 
		{
			// make sure changes are saved to backing store before closing the session
			session.save();
			
			session.logout();
		} 
		catch (Exception e) 
		{
			// if we are shutting down PortalSystem expect to see an error here.
			if (PortalSystem.getState() != 4) 
			{
				logger.warn("Error closing connection", e);
			}
		}
	}

	/**
	 * A null session counts as not expired, and a failing liveness check is logged and also
	 * reported as not expired.
	 */
	public boolean isExpired(Session session) 
	{
		boolean isExpired = false;
		if (null == session) 
		{
			return isExpired;
		}
		try 
		{
			if (!session.isLive()) 
			{
				isExpired = true;
			}
		}  
		catch (Exception e) 
		{
			logger.warn(getClass().getName() + " - isExpired():  "+e.getMessage(),e);
		}

		return isExpired;
	}
	
	/**
	 * Looked up lazily and cached; a failed lookup leaves m_repo null so the next call retries.
	 */
	public Repository getRepository()
	{
		if (m_repo == null) 
		{
			try 
			{
				// check for running under an app server
				InitialContext ctx = new InitialContext();
				// The container-wide name is tried first, then the component environment name
				// "jcr/repository".
				m_repo = (Repository) ctx.lookup("java:jcr/mwsRepository");
			} 
			catch (NamingException ne) 
			{
				try
				{
					InitialContext ctx = new InitialContext();
					Context envCtx = (Context) ctx.lookup("java:comp/env");
					m_repo = (Repository) envCtx.lookup("jcr/repository");
				}
				catch (NamingException ne2)
				{
					LogUtils.log(LogUtils.LEVEL_ERROR, ne2.getMessage(), ne2);
				}
			}
		}
		
		return m_repo;
	}
	
	
    /**
     * Changes the current context.
     *
     * @param context the new current context. May be set to <code>null</code>, in which case the
     *        entry is removed.
     * @return the context that previously was current for this thread, if any; <code>null</code>,
     *         otherwise.
     * @throws PortalException if the context cannot be set.
     */
    protected IContext setCurrentContext (final IContext context) throws PortalException {

      IContextProvider contextProvider =  PortalSystem.getComponentProvider(IContextProvider.class);
		IContext previousContext = contextProvider.getCurrentContextForThread();
		contextProvider.setCurrentContext(context);

		return previousContext;
  }

}
