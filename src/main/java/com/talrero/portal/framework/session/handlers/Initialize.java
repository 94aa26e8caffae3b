package com.talrero.portal.framework.session.handlers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.ISessionManager;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.session.ISessionHandler;
import com.talrero.portal.framework.session.impl.BrowserBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes a session after it has been authenticated. 
 * 
 */
@Component(
    service = ISessionHandler.class,
	property = {
		"name:String=initialize",
		"category:String=default"
	},
	immediate = true)
public class Initialize extends Handler implements ISessionHandler {
    
    private Logger logger = LoggerFactory.getLogger(getClass());


    /** 
     * This is the DirUser object that is being hinted as the
     * user principal. 
     * 
     * This object will be removed from the auth info in this handler. 
     */
    public static final String USER_HINT = "userHint";
    
    
    public Initialize() {  
        
    }
    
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

    
    
    /**
     * Handle the session, updating Context and information.
     */
    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws PortalException {
    	
        HttpSession session = request.getSession();
    	IAuthInfo authInfo = AuthInfo.getAuthInfo(session);
    	
    	// This was either a login, or checked hint from previous login. 
    	IDirPrincipal user = (IDirPrincipal)authInfo.remove(USER_HINT);
    	
        // Without a hinted user there is nothing to initialize, and the same result code as a
        // completed initialization is returned.
        if (user == null)
            return SESSION_RESPONSE_LOGINSCRIPT;

		IContext context = ContextFactory.acquireContext(request);

		context.setUserID(user.getDirectoryPrincipalID());

		// Lower the traits while the principal is initialized, restore them afterwards
		context.setTraits(new Traits(context.getTraits().getTraits() - 1));
		try {
			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IDirServiceBizPolicy dsBP = (IDirServiceBizPolicy) bpm.getBizPolicy("directoryservice");
			dsBP.initializePrincipal(context, user.getDirectoryURI());
		} finally {
			// This reads the current traits again and adds one, which restores the original value
			// only if nothing else changed the traits in between.
			context.setTraits(new Traits(context.getTraits().getTraits() + 1));
		}

            // Additional session validation
            String authname = (String)session.getAttribute("__username__");
            
            // The username check only produces debug output; a mismatch does not stop
            // initialization.
            if (authname != null && logger.isDebugEnabled()) {
            	
            	if (authname.equalsIgnoreCase(user.getName()))
            	    logger.debug("Validated username: "+authname+" on session: "+session.getId());
                else
                    logger.debug("Invalid username during initialization. Expected: "+authname+" but found: "+user.getName()+ " session: "+session.getId());
            }

    	
    	// Update AuthInfo, session, and request
		authInfo.setUserID(user.getDirectoryPrincipalID());
        // The remote address and session id are recorded here so later handlers, such as the
        // logout event in Invalidate, can report them.
        authInfo.setRemoteAddr(request.getRemoteAddr());
        authInfo.setSessionID(session.getId());

        BrowserBean.getBean(request);  // Verify existence of browser bean on session

		// *********** User has been established ***********
	    
		// Fire event
		if (!authInfo.isAnonymous()) {
			// Anonymous sessions are initialized the same way but fire no login event.
			fireLoginEvent(authInfo);
		}
		
		// Removed the half-baked login credentials, this is now an established session
		ISessionManager ssnmgr = (ISessionManager) getComponentProvider();		
		// The login key is removed only after the user is fully established; an exception earlier
		// leaves it in place.
		ssnmgr.removeLoginKey(request);
			
		return SESSION_RESPONSE_LOGINSCRIPT;
    }


	/**
	 * Fires a login event
	 * @param authInfo
	 */
	protected void fireLoginEvent( IAuthInfo authInfo ) throws PortalException {
		IThingID userID = authInfo.getUserID();
		final IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IUserMechanics userMech = (IUserMechanics)mechManager.getMechanics( userID );
		// Event code 1 marks a login; Invalidate reports logout as 2 and timeout as 3 through the
		// same method.
		userMech.fireUserLoginEvent( userID, 1, authInfo.getRemoteAddr() );
	}
	

}  // Initialize
