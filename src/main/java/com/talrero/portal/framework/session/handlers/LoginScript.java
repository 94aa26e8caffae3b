/*
 * Creates the user's folders at login as a session handler, through the system policy bound in
 * bindSystemPolicy. It acquires the request's context, saves its traits, switches to access-free
 * traits for the folder creation, then restores the saved traits in a finally block. An exception
 * is logged as a warning rather than thrown.
 */
package com.talrero.portal.framework.session.handlers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.system.ISystemPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.session.ISessionHandler;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The login script is an event handler that is run at login and
 * creates the user's folders. 
 * 
 */
@Component(
		service = ISessionHandler.class,
		property = {
			"name:String=login",
			"category:String=default"
		},
		immediate = true)
public class LoginScript extends Handler implements ISessionHandler {
    
    private Logger logger = LoggerFactory.getLogger(getClass());

    
    private ISystemPolicy systemPolicy;

    public LoginScript() {   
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
    
    @Reference
    protected void bindSystemPolicy(ISystemPolicy systemPolicy) {
    	if (logger.isTraceEnabled()) {
    		logger.trace("Bound ISystemPolicy");
    	}
    	this.systemPolicy = systemPolicy;
    }
    
    
    /**
     * Called on a successful login to execute the login script.
     */
	@Override
	public int handle(HttpServletRequest request, HttpServletResponse response) throws PortalException {
		ITraits cachedTraits = null;
		IContext ctx = null;
		try {
			ctx = ContextFactory.acquireContext(request);
			// Saved so the finally block can restore the caller's traits; it stays null if
			// acquiring the context fails, and then nothing is restored.
			cachedTraits = ctx.getTraits();
			
			ctx.setTraits(Traits.ACCESS_FREE_TRAITS);
			systemPolicy.createUserFolders(ctx);
		}
		catch(Exception e) {
			// don't block process on raw-exceptions
			logger.warn(e.getMessage(), e);
			// Same code as the success path, so a caller cannot tell a failed folder creation from
			// a completed one.
			return SESSION_RESPONSE_COMPLETE;
		}
		finally {		    
		    // Both checks matter: if getTraits throws, ctx is set but cachedTraits is still null.
		    if (cachedTraits!=null&&ctx!=null)
		        ctx.setTraits(cachedTraits);
		}
			
		return SESSION_RESPONSE_COMPLETE;
	}
}
