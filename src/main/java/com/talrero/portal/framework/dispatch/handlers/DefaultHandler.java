package com.talrero.portal.framework.dispatch.handlers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.IGetEvent;
import com.talrero.portal.event.impl.GetEvent;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.ISessionManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.ResourceNotFoundException;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingState;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default dispatch handler: it checks that the requested resource exists and is readable, raises a
 * get event, and then redirects to the default layout.
 */
public class DefaultHandler  extends BaseDispatchHandler
{
    // Logger
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public static final String NO_MULTIPART_FLAG = "nomultipart";
    public static final String MULTIPART_TYPE = "multipart";
    public static final String MULTIPART_METHOD = "post";
    protected static final String DEFAULT_GET_METHOD = "get";
    
    protected static final String RULE_XTYPE = "wm_xt_rule";    
    protected static final String START_PAGE_RULE_FOLDER_ALIAS = "startpage.rule.folder";

    protected IRuleMechanics m_ruleMechanics;
    
    protected ISessionManager m_sessionManager = null;


    /**
     * Sends a 404 error on the response and throws a ResourceNotFoundException.
     * 
     * @param response the response the error is sent on
     * @throws ResourceNotFoundException always
     */
    public static void sentResourceNotFoundError(HttpServletResponse response) throws ResourceNotFoundException 
    {
        // The exception is built before sendError, so the request URI is captured first. It is
        // thrown whether or not sendError succeeds.
        ResourceNotFoundException rnfe = new ResourceNotFoundException(PortalServlet.getCurrentRequest().getRequestURI());
        try {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        catch (IOException e) {
            // The logger is created here because this method is static and cannot reach the
            // instance logger.
            Logger logger = LoggerFactory.getLogger(DefaultHandler.class);
            logger.warn(e.getMessage(), e);
        }
        // Callers depend on this throw to stop processing. Code after a call to this method runs
        // only if the throw is removed.
        throw rnfe;
    }

    /**
     * Perform the default dispatching behavior
     * 
     * @param request  The servlet request we are processing
     * @param response The servlet response we are producing
     */
    @Override
	public int handle(HttpServletRequest request, HttpServletResponse response) 
		throws FrameworkException 
    {
        IPresentationData data     = PresentationData.getPresentationData(request);

        
          IURI uri = data.getResourceURI();
        
        // ensure the user has read access to the thing for perms
        if(uri instanceof IThingID)
		{
			IThingID thingID = (IThingID)uri;
			// A thing that is missing, or whose state is anything other than 1, is reported as not
			// found before any access check is made.
			if ((thingID.getThing() == null) || (thingID.getThing().getState() != IThingState.NORMAL))
			{
				// Unset the current resource before reporting it as not found
				IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);		
				// The current resource is cleared before the 404, so the error handling does not
				// work with the unavailable resource.
				webApplication.getCurrentResourceResolver().setCurrentResource(null);
				sentResourceNotFoundError(response);
			} // end if (thing missing or not ready)
			
			// This check is reached only for a thing that exists and whose state is 1, because the
			// branch above throws otherwise.
			if(!hasReadAccess(thingID, request))
			{
				return handleReadAccessDenied((IThingID)uri, request, response);
			} // end if(!hasReadAccess((IThingID)uri))
		} // end if(uri instanceof IThingID)
		
		
		// A login error and a default layout both short-circuit to the redirect. In that case no
		// resolution check runs and no get event is raised for the URI.
		if (getSessionManager().hasLoginError(request))
		{
			return redirectToDefaultLayout();
		}
		
		if (hasDefaultLayout(request))
		{
            return redirectToDefaultLayout();
		}
		
		

		
		// A null URI gets a 404 here. Without this, the instanceof test below would pass for null
		// and the lookup would receive a null URI.
		if (uri == null)
		{
			sentResourceNotFoundError(response);
		}
		
		// Resources that are not things must at least resolve
		if (!(uri instanceof IThingID))
		{
			Object resolved = null;
	        try {
	            // A PortalException from the lookup leaves resolved as null, so a lookup failure
	            // ends in the same 404 as an unresolved URI.
	            resolved = PortalSystem.getPortalSystem().lookup(uri);
	        }
	        catch (PortalException e) {
	        	// Ignore and continue.
	        }
	        if (resolved == null)
	        {
	        	// Send ResourceNotFound Error. The error is then translated to 404
	        	// An exception is thrown as it does not make sense to continue processing.
	        	sentResourceNotFoundError(response);
	        }
		}
		
		
        try {
            // Failing to acquire the context or to raise the event is ignored, and the redirect
            // still happens.
            IGetEvent getEvent = new GetEvent(ContextFactory.acquireContext(request).getUserID(), uri);
            getEvent.raise();
         }
         catch (PortalException e) {
         }

        return redirectToDefaultLayout();
    }
    
    /**
     * Method called when the user does not have access to the specified resource
     * @param thingID
     * @param request
     * @param response
     * @return
     */
    protected int handleReadAccessDenied(IThingID thingID, HttpServletRequest request, HttpServletResponse response)
    	throws FrameworkException
    {
		/*
		 * "Start Page:" if the denied resource is the user's start page,
		 * empty out the start page setting in the user profile
		 */
    	try
    	{
	    	IContext context = ContextFactory.acquireContext(request);	    	
	    	IThingID userID = context.getUserID();
	    		    	
	    	IUser user = (IUser)userID.getThing();
	    	IThingID startPageID = user.getStartPageID();
	    	
    		// A denied start page is cleared from the user profile, and the user is sent to the
    		// root instead of getting a 404. The user keeps the current page size and service ID.
    		if ((startPageID != null) && (thingID.equals(startPageID)))
    		{
    			user.setUserInfo(user.getPageSize(), user.getServiceID(), null);
    			return redirectToRoot(request);
    			
    		}
    	}
    	catch(PortalException ignored)
		{
			// Profile lookup failures only log a warning and fall through to the normal denied
			// handling.
			logger.warn(ignored.getMessage(), ignored);
		}
			    	

	    	

		StringBuffer buffer = new StringBuffer();
		try
		{
			String resourceURI = (thingID == null) ? null : thingID.toString();
			// The thing is re-acquired from its string form. A null thingID gives a null URI
			// string, and the breadcrumb then stays empty.
			IThingID id = (IThingID)PortalSystem.getPortalSystem().acquireURI(resourceURI);
			if(id != null)
			{
				IThing current = id.getThing();
				if(current != null)
				{
					// This builds the breadcrumb from the leaf up to the root by prepending each
					// name. For a root "A", a folder "B" and a page "C", the result is "A > B >
					// C".
					do
					{
						if(buffer.length() > 0)
						{
							buffer.insert(0, " > ");
						} // end if(buffer.length() > 0)
						buffer.insert(0, current.getName());
						IThingID parentId = current.getParentID();
						if(parentId != null)
						{
							current = parentId.getThing();
						} // end if(parentId != null)
						else
						{
							current = null;
						} // end else
					} // end do
					while(current != null);
				} // end if(current != null)
			} // end if(id != null)
		} // end try
		catch (PortalException e)
		{
			logger.warn(e.getMessage(), e);
		} // end catch (PortalException e)

		String filePath = buffer.toString();
		logger.warn("User not authorized to view the resource [" + filePath + "]");
		// The denied resource is reported as not found instead of forbidden, so the response does
		// not reveal that it exists. The return below is reached only if the throw does not
		// happen.
		sentResourceNotFoundError(response);
		return DISP_RESPONSE_NONE;
    }

    
    protected IThingID getStartPageRuleForUser(IThingID userID) throws PortalException {
        return getRuleMechanics().getRuleForUser(getStartPageRuleStorage(), userID);
    }    
    
    protected IThingID getStartPageRuleStorage() throws PortalException {
        return (IThingID)PortalSystem.getPortalSystem().acquireURI(START_PAGE_RULE_FOLDER_ALIAS);
    }
    
    protected IRuleMechanics getRuleMechanics() throws PortalException {
        // The rule mechanics are fetched once and cached on the instance without synchronization.
        if (m_ruleMechanics == null) {
            IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
            m_ruleMechanics = (IRuleMechanics)mechanicsManager.getMechanics(RULE_XTYPE);
        }           
        return m_ruleMechanics;
    }    
    
    
    protected ISessionManager getSessionManager()
    {
        // The session manager is resolved lazily on first use and then reused for later calls.
        if(m_sessionManager == null)
        {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            m_sessionManager = webApplication.getSessionManager();
        } // end if(m_sessionManager == null)
        return(m_sessionManager);
    }
    
}
