package com.talrero.portal.framework;

import com.talrero.portal.system.IComponent;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Top-level servlet class implemented by the <code>PortalServlet</code>.  This servlet
 * is the entry point into the portal layer.<p>
 * 
 * @exclude
 */
public interface IPortalServlet extends IComponent, Servlet, ICurrentResourceResolver
{
    /**
     * Key names under which the current request and response are kept for the serving thread; the
     * prefix is spelled "porta", so lookups must use these constants, not retyped strings.
     */
    static final String CURRENT_REQUEST_KEY = "porta.servlet.currentRequest";
    static final String CURRENT_RESPONSE_KEY = "porta.servlet.currentResponse";
    
    /**
     * Sends a redirect to the client. 
     * @param request The current request.
     * @param response The current response.
     * @param url The url to redirect the client's browser to.
     */
    void sendRedirect(HttpServletRequest request, HttpServletResponse response, String url);

    /**
     * Get the current HttpServletRequest for the current client/server thread
     
     * @return the current <code>HttpServletRequest</code> as stored in the server
     *         thread scope.
     */
    public HttpServletRequest getCurrentRequestForThread();
    
    /**
     * Get the current HttpServletResponse for the current client/server thread
     
     * @return the current <code>HttpServletResponse</code> as stored in the server
     *         thread scope.
     */
    public HttpServletResponse getCurrentResponseForThread();    
}
