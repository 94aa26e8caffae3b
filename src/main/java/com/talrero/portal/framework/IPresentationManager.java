package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.system.IThingComponentProvider;
import com.talrero.portal.system.IURI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface for the Webapp.PresManager.<p>
 * 
 * This interface defines a <code>ThingFactory</code> to create <code>IPresentationData</code> objects, based on the client's request and/or existing thing metadata.
 * 
 * @exclude
 */
public interface IPresentationManager extends IThingComponentProvider {
	/** String constant representing the prefix for the com.talrero.portal.framework.presentation level. */
	static final String _PREFIX = "portal.presentation";
	
	/**
	 * Session or request attribute keys holding the last three request URLs, current first; they
	 * keep a short navigation history for return links.
	 */
	static final String CURRENT_REQUEST_URL_KEY 				= "portal.presentation.current.request.url";
	static final String PREVIOUS_REQUEST_URL_KEY 				= "portal.presentation.previous.request.url";
	static final String PREVIOUS_PREVIOUS_REQUEST_URL_KEY 		= "portal.presentation.previous.previous.request.url";

	/**
	 * Marks a request that should not shift the URL history; the pair form is ready to append to a
	 * query string as written.
	 */
	static final String HIDDEN_REQUEST_PARAM 					= "hiddenRequest";
	static final String HIDDEN_REQUEST_PARAM_PAIR 				= "hiddenRequest=true";
	
	/**
	 * Short names for the same three URLs, distinct from the dotted attribute keys above; do not
	 * mix the two sets.
	 */
	static final String CURRENT_REQUEST_URL 					= "currentRequestURL";
	static final String PREVIOUS_REQUEST_URL 					= "previousRequestURL";
	static final String PREVIOUS_PREVIOUS_REQUEST_URL 			= "previousPreviousRequestURL";
	
	/**
	 * Path prefix with leading and trailing slash, so callers can concatenate an identifier
	 * directly after it.
	 */
	static final String CONTENT_PREFIX        					= "/content/";
	
	/**
	 * Parameter names carrying where to go after an action; the dynamic form is a separate
	 * parameter, so both may need checking.
	 */
	static final String PARAM_RETURN_URL = "returnUrl";
    static final String PARAM_DYN_RETURN_URL = "dynReturnUrl";

    /**
     * Configuration key naming the folder that holds renderer rules.
     */
    static final String RENDERER_RULE_FOLDER = "renderer.rule.folder";
	/**
	 * Gets <code>IPresentationData</code> based on the client's request and/or the 
     * associated thing metadata to resolve the right presentation.
	 *  
	 * @param	req			The request made by the client.
	 * @param	resp		The response object sent in reply to the client
	 * 
	 * @return				The IPresentationData for the thing requested.
	 * @throws	PortalException	if anything goes wrong.
	 * @deprecated Use the single parameter overload instead.
	 */
	@Deprecated
	IPresentationData getPresentationData(HttpServletRequest req, HttpServletResponse resp) throws PortalException;
	
	/**
	 * Gets <code>IPresentationData</code> based on the client's request) and/or the 
     * associated thing metadata to resolve the right presentation.
	 *  
	 * @param	req			The request made by the client.
	 * 
     * @return				The IPresentationData for the thing requested.
	 * @throws	PortalException	if anything goes wrong.
	 */
	IPresentationData getPresentationData(HttpServletRequest req) throws PortalException;

	/**
     * Set the presentation that should render throughout the rest of this request/response
     * cycle.
     * <p>
     * <pre>
     * Note that calling this method will override and any previous presentation
     * used or set during the current request thread.
     * </pre>
     * <p>
     * <pre>
     * Use this method with caution.
     * </pre>
     * @param pres  Presentation data
     * @param req   Servlet request
     * @param resp  Servlet response
     * @throws PortalException for any error
     */
    IPresentationData preparePresentationData(
            IPresentationData pres, HttpServletRequest req, HttpServletResponse resp) 
            throws PortalException;
    
    /**
     * Overrides the layout to be used to display the document.<p>
     * When set, overrides any previous layout set and the one defined by the com.talrero.portal.framework.presentation 
     * metadata.<p>
     * This setting is effective only for the duration of the client request. 
     * 
     * @param	req		The request made by the client.
     * @param	layout	The new layout to use.
     */
    void overrideLayout(HttpServletRequest req, String layout);

/**
 * Set Content Type of response from presentation data and return if the raw output flag is set.
 * 
 * @param	response	The response that will be rendered
 * @param	presData	The presentation that is used to render this response
 * 
 * @return	Returns true of the raw output flag is set, false otherwise
 */
boolean setContentType(HttpServletResponse response, IPresentationData presData);

/**
 * Method to handle the behavior of Presentation Manager.
 * @param req - HttpServletRequest
 * @param resp- HttpServletResponse
 * @throws PortalException
 */
public void handlePres (HttpServletRequest req, HttpServletResponse resp) throws PortalException;

/**
 * default behavior for resolving presentation.
 * this is useful given that multiple spots in app may want to know the default
 * presentation for this thing.
 * @param contextPrincipal - context for security of this query
 * @param uri - uri
 * @return data or null if none is found
 * @throws PortalException If an exception occurred during the construct process.
 */
public ISubRenderer resolveDefaultSubRenderer(IContext contextPrincipal, IURI uri) throws PortalException;

/**
 * Get Browser Bean
 * @param req - HttpServletRequest
 * @return IBrowserBean
 */
IBrowserBean getBrowserBean(HttpServletRequest req);

}
