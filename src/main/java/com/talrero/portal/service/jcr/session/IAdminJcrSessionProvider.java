package com.talrero.portal.service.jcr.session;

import javax.jcr.Session;

/**
 * This is a private JCR related service that maintains a pool of JCR sessions issued
 * using administrator credentials.
 */
public interface IAdminJcrSessionProvider
{
	/**
	 * May return null; a non-null session must be handed back through releaseAdminSession.
	 */
	public Session getAdminSession();
	
	/**
	 * Null is ignored; pending changes on the session are dropped before it goes back to the pool.
	 */
	public void releaseAdminSession(Session session);
	
	public void shutdown();
}
