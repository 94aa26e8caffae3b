/*
 * Forwards servlet session-destroyed events to the session manager's "invalidate" component, which
 * is found through the portal's web application provider; session creation is ignored.
 */
package com.talrero.portal.framework.session.impl;

import com.talrero.portal.framework.ISessionManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.system.PortalSystem;

import java.util.EventListener;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class HttpSessionBindingListenerImpl
	implements HttpSessionListener, EventListener
{

	public void sessionCreated(HttpSessionEvent se) { }

	/**
	 * Delegates to the session manager's "invalidate" component if it is
	 * an HttpSessionListener.
	 */
	@Override
	public void sessionDestroyed( HttpSessionEvent se )
	{
		// The lookup runs on every event. A missing application, a missing manager or a component
		// that is not a listener ends the call silently.
		IWebApplication webApplication = PortalSystem.getComponentProvider( IWebApplication.class );
		if( webApplication == null )
			return;
		ISessionManager sessionMgr = webApplication.getSessionManager();
		if( sessionMgr == null )
			return;
		Object handler = sessionMgr.getComponent( "invalidate" );
		if( handler instanceof HttpSessionListener )
			( ( HttpSessionListener ) handler ).sessionDestroyed( se );
	}
}
