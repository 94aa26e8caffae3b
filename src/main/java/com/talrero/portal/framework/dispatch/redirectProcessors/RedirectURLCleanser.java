package com.talrero.portal.framework.dispatch.redirectProcessors;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.dispatch.IDispatchRedirectProcessor;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.whitelist.ServerWhiteListProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for verifying that the outbound redirect is either local or in the
 * redirection whitelist, to prevent open redirects.
 * 
 */
@Component(
	service = IDispatchRedirectProcessor.class,
	property = {
		"name:String=redirectURLCleanser",
		"category:String=hooks",		
		"authLevel:String=anonymous"
	},
	immediate = true
)
public class RedirectURLCleanser extends Handler implements IDispatchRedirectProcessor
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Activate handler.
     * 
     * @param config Initialization properties.
     * @throws InitializationException
     * @see com.talrero.portal.framework.Handler#activate(Map)
     */
    @Override
    @Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
	}

	/**
     * Deactivate handler.
     * 
     * @see com.talrero.portal.framework.Handler#deactivate()
     */
    @Override
    @Deactivate    
    protected void deactivate()
    {
        super.deactivate();
    }

    /**
     * Process the outbound redirect.
     * 
     * @param request Servlet request.
     * @param response servlet response.
     * @throws PortalException if problems processing redirect
     * @see com.talrero.portal.framework.dispatch.IDispatchRedirectProcessor#processRedirect(HttpServletRequest,
     *      HttpServletResponse)
     */
    @Override
    public void processRedirect(HttpServletRequest request, HttpServletResponse response)
        throws PortalException
    {
        // get the presentation data, which contains the redirection URL
        PresentationData pdo = PresentationData.getPresentationData(request);
        String redirectURL = (String) pdo.getDataObject();

        // return immediately if no redirect URL configured
        if (StringTools.isEmpty(redirectURL) )
        {
            // Null or empty means there is no redirect to check.
            return;
        }
        	
        // A URL starting with "//" or "/\" is protocol-relative to a browser, so prefix it with
        // the request's scheme and continue checking it like an absolute URL.
        if (redirectURL.startsWith("//") || redirectURL.startsWith("/\\"))
        { 			
        	
        		redirectURL = String.format("%s:%s", request.getScheme(), redirectURL);
        		
        		// set the new URL
        		pdo.setDataObject(redirectURL);
        }    	
        // If this is a relative URL then exclude it immediately
        else if (redirectURL.startsWith("/"))
        { 			
        		// A path that starts with a single "/" stays on this server, so it is allowed
        		// without consulting the whitelist.
        		return;
        }        
        
        
        // Look up the resource if it exists as a link
        IURI requestedURI = PortalSystem.getPortalSystem().acquireURI("current.resource");
        // The link exemption applies only when a current resource is available; otherwise the
        // whitelist check below decides.
        if (requestedURI != null)
        {
	        IMechanicsManager mm = PortalSystem
	                        		.getComponentProvider(IMechanicsManager.class);
	        IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(requestedURI);
	        IView view = vm.view(requestedURI);
	        
	        // We only check when the type name is not a link
	        if ("link".equals(view.getProperty("typeName")))
	        {
	        		// When the current resource is a link, the redirect goes to the link's target
	        		// without a whitelist check.
	        		return;
	        }
        }
        
        
        // Check the white list to see if the URL is allowed
        if(ServerWhiteListProvider.validateURL(redirectURL, request))
        {
        		// A whitelisted URL is left unchanged.
        		return;
        }
        
        // If we get to here then we can assume that the redirect is pointing to something not registered in the white
        // list, so we are going to send them to an error page, rather than allowing them to redirect to something
        // that isn't immediately known by WM Portal
        logger
        	.warn("Attempted to redirect to external URL not in the redirection whitelist.  If this "
                            + "is a valid redirect, please add it to the whitelist via the Redirection Whitelist Administration porlet.  URL="
                            + redirectURL);
        
        // Change the URL
        pdo.setDataObject("/page.error.redirect");
        // The rewritten data is stored back on the request so that the redirect goes to the error
        // page instead of the rejected URL.
        PresentationData.setPresentationData(request, pdo);
    } // processRedirect
    
} // RedirectURLCleanser
