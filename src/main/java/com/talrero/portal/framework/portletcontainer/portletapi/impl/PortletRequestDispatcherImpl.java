package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.framework.portletcontainer.servlet.CustomRequestWrapper;
import com.talrero.portal.framework.portletcontainer.servlet.CustomResponseWrapper;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * <p>Title: PortletRequestDispatcherImpl<br></p>
 *
 * <p>Description:
 * The request dispatcher is how Portlet GET and POST requests are forwarded to the portlet,
 * or how any request can be forwarded to any resource
 * in the same web application the portlet belongs to
 * using the include, forward, and named dispatcher methods
 * provided by the
 * {@link javax.portlet.PortletContext}.<br>
 * <p>The request and response object passed to the included
 * resource are the same ones
 * were passed to the calling servlet.</p>
 * </p>
 *
 */
public class PortletRequestDispatcherImpl implements PortletRequestDispatcher {
	private String m_path;
	private RequestDispatcher m_dispatcher;

	public PortletRequestDispatcherImpl(RequestDispatcher dispatcher, String path) {
		m_dispatcher = dispatcher;
		m_path = path;
	}

	/* (non-Javadoc)
	 * @see javax.portlet.PortletRequestDispatcher#include(javax.portlet.RenderRequest, javax.portlet.RenderResponse)
	 */
	public void include(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		CustomRequestWrapper requestWrapper = null;
		
		/**
		 * Set shared Session enabled 
		 */
		boolean isSharedSessionEnable = true;

		try {
			requestWrapper = (CustomRequestWrapper) ((HttpServletRequestWrapper) request).getRequest();
			CustomResponseWrapper responseWrapper = (CustomResponseWrapper) ((HttpServletResponseWrapper) response).getResponse();

	        // These attributes expose the portlet objects to the included servlet or JSP under the
	        // names the portlet API defines for included resources.
	        requestWrapper.setAttribute("javax.portlet.config", ((RenderRequestImpl) request).getPortletConfig());
			
			requestWrapper.setAttribute("javax.portlet.request", request);
			requestWrapper.setAttribute("javax.portlet.response", response);

			/* Setting redirected to true means the current Request Wrapper does not
			 * handle the getWriter() method
			 */
			requestWrapper.setRedirected(true);
			// The redirect flag and path make the wrapper report the target resource's path, and
			// tell it not to handle getWriter(), while the include runs.
			requestWrapper.setRedirectedPath(m_path);
			
			// External request contextPath is not propagated on include.
			// It can therefore be set before forward, and restored when current 
			// request is about to be finished;
			requestWrapper.setContextPath(request.getContextPath());
			
			// Will flush the buffer by force
			responseWrapper.flushBuffer();
			
			/**
			 * Set current portletSession to new included resource so we can use CAF-Page just like the servlet did
			 */
			if(isSharedSessionEnable){
				// The included resource gets the portlet's underlying HTTP session, so it sees the
				// same attributes the portlet does.
				PortletSessionImpl portletSession = (PortletSessionImpl) request.getPortletSession();	
				
				requestWrapper.setSharedSession(portletSession.getSession());
			}
			
			m_dispatcher.include(requestWrapper, responseWrapper);
			
		} catch(ServletException e) {
			throw new PortletException(e);
		} finally {
			// Cleanup runs even when the include fails, so a shared request wrapper does not carry
			// portlet attributes, redirect state or session into the next portlet.
			request.removeAttribute("javax.portlet.config");
			request.removeAttribute("javax.portlet.request");
			request.removeAttribute("javax.portlet.response");
			// requestWrapper stays null if one of the casts fails, so the reset is guarded.
			if (requestWrapper != null) {
				requestWrapper.setRedirected(false);
			}
			
			/**
			 * reSet the current session so we don't propagate 
			 * the session session from siblings
			 */
			if(isSharedSessionEnable && requestWrapper != null){
				requestWrapper.setSharedSession(null);
			}
		}
	}

}
