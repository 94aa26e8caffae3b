package com.talrero.portal.framework.session.handlers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.session.ISessionHandler;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Invalidate handler method is used specifically with HttpSessionListener
 * events in order to be invoked when a session is being destroyed. 
 * 
 *
 */
@Component(
		service = ISessionHandler.class,
		property = {
			"name:String=invalidate",
			"category:String=default"
		},
		immediate = true)
public class Invalidate extends Handler implements ISessionHandler, HttpSessionListener {


	private Logger logger = LoggerFactory.getLogger(getClass());


	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	

	
	@Override
	public int handle( HttpServletRequest request, HttpServletResponse response ) throws PortalException {
		// Requests are not processed here; the real work happens in sessionDestroyed, when the
		// container calls the listener.
		return ( -1 );
	}

	
	public void sessionCreated( HttpSessionEvent se ) {
	}


	/**
	 * Handles the session events.
	 * Should release the sessions' Context and any additional pooled resources. 
	 * 
	 */
	@Override
	public void sessionDestroyed( HttpSessionEvent se ) {
		HttpSession session = se.getSession();
		
		IContext ctx = null;
		try {
			// A failed context lookup is treated the same as a missing context.
			ctx = ContextFactory.acquireContext(session);
		} catch (PortalException e) { }
		
		if (ctx == null) {
			logger.info("Closing session, but no Context is available");
			return;
		}
		
		// The default is timeout, so a session whose attributes can no longer be read is reported
		// as having timed out.
		boolean isTimeout = true;
		try {
			// Only the presence of the logout attribute matters; any non-null value counts as an
			// explicit logout.
			isTimeout = session.getAttribute("com.talrero.skilift.logout")==null;
		} catch (IllegalStateException e) { 
			// Session may already be invalidated
		}

		if (logger.isDebugEnabled()) {
			String msg = MessageFormat.format("Closing session due to {0}: [{1}:{2}]",
					isTimeout ? "timeout" : "logout", session.getId(), ctx.getUserName());
			logger.debug(msg);
		}
		
		IAuthInfo authInfo = AuthInfo.getAuthInfo(session);
		// The logout event is fired before the context is released, because it reads the user id
		// from the context.
		fireLogoutEvent(ctx, isTimeout, authInfo !=null ? authInfo.getRemoteAddr() : null);

		// Release all items checked-out to the Context
		handle(ctx);
		
		// We now remove the bound attributes from the context
		// Since the context may be recycled, care must be taken that the underlying attributes map
		// doesn't survive into the next pooled incarnation.
		ctx.clearAttributes(IContext.SCOPE_SESSION);
	}


	/**
	 * Fires a logout event without a remote address
	 */
	protected void fireLogoutEvent( IContext ctx, boolean isTimeout ) {
	    fireLogoutEvent(ctx, isTimeout, null);
	}
    protected void fireLogoutEvent( IContext ctx, boolean isTimeout, final String remoteAddr ) {
		IThingID userID = ctx.getUserID();

		// A context with no user id, such as an unauthenticated session, fires no event.
		if ( userID == null ) {
		    return;
		}
		// fire event, get appropriate user mechanics

        try
        {
            final IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
            final IUserMechanics userMech = (IUserMechanics)mechanicsManager.getMechanics(userID);
            // Code 3 marks a timeout and 2 an explicit logout, passed through the same method the
            // login event uses.
            userMech.fireUserLoginEvent(userID, isTimeout ? 3 : 2, remoteAddr);
        }
        catch (PortalException mechsEx)
        {
            // A failure to fire the event is only logged, so session cleanup continues.
            logger.warn(mechsEx.getMessage(), mechsEx);
        }
	}

	
	/**
	 * Releases and checks in all pooled objects held in the process scoped attributes,
	 * then releases the context.
	 */
	protected void handle( final IContext ctx ) {
		
		IPooledObject pobj = null;
		IObjectPool pool = null;
		Map<Object, Object> cleanupVars = ctx.getAttributes(IContext.SCOPE_SESSION);
		for (Iterator<Object> it = cleanupVars.values().iterator(); it.hasNext();) {
			Object obj = it.next();
			// Context values are skipped so the context is not released while its own attributes
			// are still being walked.
			if (obj instanceof IContext) { 
				// ctx will be released last after all other attributes have been handled
			} else if (obj instanceof IPooledObject) {
				pobj = (IPooledObject)obj;
				pobj.release();
				pool = pobj.getPool();
				// A pooled object without a pool is released but not checked in.
				if (pool != null) {
					pool.checkIn(pobj);
				}
			}
		}
		
		// Ctx was already dereferenced above, so it cannot be null here.
		if (ctx != null){
			ctx.getContextProvider().releaseContext(ctx);
		}
	}
	
}
