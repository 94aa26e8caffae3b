/*
 * Jetty session handler whose sessions get HttpOnly, secure-only cookies and carry portal login
 * data. Whenever a session is created or fetched, it copies auth info from the matching session of
 * the deployer's web app handler when the session has none. It then builds a JAAS Subject
 * attribute from that auth info and, on fetch, copies the portal locale into the session's
 * context. Start-up installs an MwsSessionCache backed by the server's data store factory, or by
 * no store at all, and registers an id-change listener. Removal and invalidation first drop the
 * Subject attribute, and invalidating an MwsSession also releases its portal context.
 */
package com.talrero.portal.webapp.jetty7;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;

import java.util.Collections;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionIdListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.NullSessionDataStore;
import org.eclipse.jetty.server.session.Session;
import org.eclipse.jetty.server.session.SessionCache;
import org.eclipse.jetty.server.session.SessionDataStore;
import org.eclipse.jetty.server.session.SessionDataStoreFactory;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.util.StringUtil;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MwsSessionManager extends SessionHandler {
	
	private static Logger logger = LoggerFactory.getLogger(MwsSessionManager.class);
	
    private IdChangeListener sessionIdListener=new IdChangeListener();
    
    public final static String SESSION_SUBJECT_ATTRIBUTE = "Subject";

    /**
     * Both flags apply to every session cookie this handler issues.
     */
    public MwsSessionManager(){
    	setHttpOnly(true);
    	setSecureRequestOnly(true);
    }
    
    /**
     * Creates a session through the superclass, skipping the MwsSessionFactory path and the
     * attribute setup that newHttpSession adds.
     */
    protected Session createHttpSession(HttpServletRequest request) {
    	return (Session) super.newHttpSession(request);
    }
    
    /**
     * Sessions that are not MwsSession instances are left untouched.
     */
    public void touch(HttpSession session) {
    	if (session instanceof MwsSession) {
    		((MwsSession)session).touch();
    	}
    }
    
    @Override
    public HttpSession newHttpSession(HttpServletRequest request) {
    	// Auth info must be copied before addSubject, because the Subject is built from the
    	// "authInfo" attribute.
    	Session session = MwsSessionFactory.getInstance().newSession(this, request);
    	addAuthInfo(session);
    	addSubject(session);
    	return session;
    }
    
    @Override
	public Session removeSession(String id, boolean invalidate) {
    	Session jettySession = null;
    	try
    	{
    		// If the lookup fails, the error is only printed and jettySession stays null, so only
    		// the superclass removal runs.
    		jettySession = _sessionCache.get(id);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	if(jettySession instanceof MwsSession && jettySession.isValid()) {
    		jettySession.removeAttribute(SESSION_SUBJECT_ATTRIBUTE);
    	}
		return super.removeSession(id, invalidate);
    }
    
    @Override
    public void invalidate(String id) {
        // Blank ids return early without touching the cache.
        if (StringUtil.isBlank(id)) {
        	return;
        }
        try {
	        Session session = _sessionCache.get(id);
	        
	        if (session != null && session.isValid()) {
	        	try {
	        		// Removing an attribute from a session that has already expired throws
	        		// IllegalStateException, which is ignored here.
	        		session.removeAttribute(SESSION_SUBJECT_ATTRIBUTE);
	        	} catch (IllegalStateException ise) {
	        		//assume that it is expired
	        	}
	        }
	
	        if (session instanceof MwsSession) {
	        	try {
		        	// The context is released before invalidation; any failure to acquire or
		        	// release it is swallowed so invalidation still proceeds.
		        	IContext context = ContextFactory.acquireContext(session);
		        	if (context != null) {
		        		context.getContextProvider().releaseContext(context);
		        	}
	        	} catch (Exception e) {
	        		// it's possible that at this point, there is no context to acquire/release
	        	}
	
	        	if (logger.isTraceEnabled()) {
		        	logger.trace("invalidating session (invalidateCurrentOnly) "+id+" for context "+session.getContextPath());
	        	}
	        	super.invalidate(id);
	        } else {
	        	// A session missing from the cache is not invalidated at all.
	        	if (session != null) {
		        	if (logger.isTraceEnabled()) {
		        		logger.trace("invalidating session "+id+" for context "+session.getContextPath());
		        	}
		        	super.invalidate(id);
	        	}
	        }
        } catch (Exception e) { 
        	// Failures are logged as warnings and never reach the caller.
        	logger.warn(e.getMessage(), e);
        }
    }
    
    @Override
	protected void shutdownSessions() throws Exception
	{
		
	    super.shutdownSessions();
	}
    
    @Override
    public Session getSession(String id) {
    	// The superclass may return null, so each helper below checks for a null session.
    	Session session = super.getSession(id);
    	
    	addAuthInfo(session);
    	addSubject(session);
    	addContextLocale(session);
    	return session;
    }
    
    protected void addAuthInfo(Session session) {
    	if (session != null) {
    		IAuthInfo authInfo = AuthInfo.getAuthInfo(session);
			HttpSession mwsSession = getPortalSession(session);
			// Auth info is copied only when this session lacks it; a null value read from the
			// portal session is still stored.
			if (authInfo == null && mwsSession != null) {
				authInfo = AuthInfo.getAuthInfo(mwsSession);
				AuthInfo.setAuthInfo(session, authInfo);
			}
    	}
    }
    
    protected void addContextLocale(Session session) {
    	if (session != null) {
    		HttpSession mwsSession = getPortalSession(session);
    		if (mwsSession != null) {
				try {
					IContext context = ContextFactory.acquireContext(session);
					IContext portalContext = ContextFactory.acquireContext(mwsSession);
					if (portalContext != null && context != null){
						context.setLocale(portalContext.getLocale());
					}
				} catch (Exception pe) {
					if(logger.isDebugEnabled()){
						logger.debug(pe.getLocalizedMessage(),pe);
					}
				}
    		}
    	}
    }

    /**
     * Returns the given session when there is no deployer context or when this handler is that
     * context's own handler; otherwise it returns the other handler's session with the same
     * extended id, which may be null.
     */
    private HttpSession getPortalSession(Session session) {
		HttpSession result = session;
		if (session != null) {
			WebAppContext context = MwsDeployer.getContext();
			if (context != null) {
			
				SessionHandler sessionHandler = context.getSessionHandler();
				if (this != sessionHandler) {
					// Assumes the deployer context's session handler is an MwsSessionManager.
					result = ((MwsSessionManager)sessionHandler).getHttpSession(session.getExtendedId());
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	protected void addSubject(Session session) {
    	if (session != null) {
    		try {
    			// A wrong attribute type causes a ClassCastException, which is logged only at
    			// trace level.
    			Object authInfoObj = session.getAttribute("authInfo");
    			if(authInfoObj != null){
	    			AuthInfo authInfo = (AuthInfo) authInfoObj;
	    			MwsAuthenticator.MwsPrincipal userPrincipal = new MwsAuthenticator.MwsPrincipal(authInfo.getUserName(),
								           authInfo.getUserID(),
								           authInfo.getUserDirectoryURI(),
								           authInfo.isAuthenticated());
					// The Subject is read-only, with one principal and empty public and private
					// credential sets.
					Subject subject = new Subject(true, Collections.singleton(userPrincipal), Collections.emptySet(), Collections.emptySet());
		    		session.setAttribute(SESSION_SUBJECT_ATTRIBUTE, subject);
    			}
    		} catch (Exception pe) {
    			if(logger.isTraceEnabled()){
        			logger.trace(pe.getLocalizedMessage(),pe);
        		}
    		}
    	}
    }

    @Override
    public void doStart() throws Exception
    {
    	Server server = getServer();
    	// The cache and store are set up while holding the server's lock.
    	synchronized (server)
        {
            SessionCache sessionCache= new MwsSessionCache(this);
            SessionDataStore sds=null;
            SessionDataStoreFactory sdsFactory=server.getBean(SessionDataStoreFactory.class);
            // Without a factory bean on the server, a NullSessionDataStore is used and sessions
            // are not persisted.
            if (sdsFactory!=null)
            	sds=sdsFactory.getSessionDataStore(this);
            else
	            sds = new NullSessionDataStore(); //storeless
            sessionCache.setSessionDataStore(sds);
            setSessionCache(sessionCache);     

            // The listener is added on each start, so doStop must remove it to avoid duplicate
            // registration after a restart.
            this.addEventListener(sessionIdListener);
        }
    	
    	super.doStart();
    	
    	// The default session path of "/" is applied only after the superclass has started.
    	if(_sessionPath == null){
    		_sessionPath = "/";
    	}
    }
    
    @Override
    protected void doStop() throws Exception
    {
        removeEventListener(sessionIdListener);
        super.doStop();
    }
    
    // restores a saved max inactive interval when the session id changes
    class IdChangeListener implements HttpSessionIdListener {
    	
    	private final static String SAVED_MAX_INTERVAL_TIME_KEY = "smit";
		public void sessionIdChanged(HttpSessionEvent event, String oldId) {
			
			Session s = (Session)event.getSession();
			
			try {
				Object inactive = s.getAttribute(SAVED_MAX_INTERVAL_TIME_KEY);
				if (null != inactive) {
					// The saved value is expected to be an Integer number of seconds.
					int savedInactive = (Integer)inactive;
					if (logger.isTraceEnabled()) {
						logger.trace("restoring maxinactive to {} for context {}, session {}", savedInactive, s.getContextPath(), s.getId());
					}
					s.setMaxInactiveInterval(savedInactive );
					// The key is removed after the timeout is restored, so it applies only once.
					s.removeAttribute(SAVED_MAX_INTERVAL_TIME_KEY);
				}
			}
			catch (IllegalStateException ie) {
				// IllegalStateException means the session is no longer valid, so only its current
				// timeout is logged.
				logger.warn("Couldn't check for saved time key, current timeout "+s.getMaxInactiveInterval()+" for "+s.getId()+", context "+s.getContextPath());
			}
			
		}
    	
    }

}
