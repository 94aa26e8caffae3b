package com.talrero.portal.webservices.auth;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.impl.ThreadCheckedOutList;
import com.talrero.rtl.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         Servlet Filter that answers requests without a valid session with an
 *         HTTP Basic authentication challenge.
 */
public class BasicAuthFilter implements Filter
{
    private Logger logger = LoggerFactory.getLogger(getClass());
	protected static final String CHALLENGE_RESPONSE_HEADER =
			"WWW-Authenticate";
	protected static final String CHALLENGE_RESPONSE_HEADER_ONE =
			"BASIC realm='";
	protected static final String CHALLENGE_RESPONSE_HEADER_TWO =
			"'";
	
	protected FilterConfig m_filterConfig = null;
	
	/** 
	 * Initialize our Filters configuration object
	 */
	public void init(FilterConfig filterConfig) throws ServletException 
	{
		m_filterConfig = filterConfig;
	}


	public void destroy()
	{
		m_filterConfig = null;
	}
	
	
	/**
	 * The guts of the filter, we check to see if the requesting party is logged
	 * in, if they are, we let them have at things, if not, we send a Basic
	 * authentication challenge
	 * 
	 * @param servletRequest
	 * @param servletResponse
	 * @param filterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse,
			FilterChain filterChain
			) throws IOException, ServletException
	{
		HttpServletRequest httpRequest = (HttpServletRequest)servletRequest;
		HttpServletResponse httpResponse = (HttpServletResponse)servletResponse;

		// Stores the request where the current-request lookup can find it; removed in the finally
		// block so a pooled thread does not keep it.
		ThreadUtil.putThreadLocalStorage("porta.servlet.currentRequest", httpRequest);

		try
		{
            // Activated before any pooled object is checked out so the finally block can return
            // everything this thread took.
            ThreadCheckedOutList.activate();

			// OK well first things first , are there credentials present?
			int status = 1;

			try
			{
				IWebApplication webApp =
                        PortalSystem.getComponentProvider(
						IWebApplication.class);
				// A status of 1 means no valid session; any PortalException also leaves it at 1
				// and the client is challenged.
				status = webApp.getSessionManager().handleSession(httpRequest, httpResponse);
			}
			catch (PortalException e)
			{
				// leave it at 1
			}

			if (status == 1)
			{
				StringBuffer buffer = new StringBuffer();
	
				buffer.append(CHALLENGE_RESPONSE_HEADER_ONE);
	
				// If the property is unset, the realm text becomes "null".
				buffer.append(System.getProperty("system.title"));
	
				buffer.append(CHALLENGE_RESPONSE_HEADER_TWO);
	
				httpResponse.setHeader(CHALLENGE_RESPONSE_HEADER, buffer.toString());
	
				httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	
				httpResponse.setContentLength(0);
	
				// The request body is drained so the client's later retry is not disturbed by
				// unread content.
				readAllFromStream(httpRequest.getInputStream());
			}
			else
			{
				filterChain.doFilter(servletRequest, servletResponse);
			}
		}
		catch (Throwable t)
		{
			// Every failure, including those from later filters, is logged and rethrown wrapped in
			// ServletException.
			logger.warn(t.getMessage(), t);
			throw new ServletException(t);
		}
		finally
		{			
			// THIS BLOCK SHOULD BE PLACED IN AN INTERCEPTOR!!!!!
			// BEGIN: possible interceptor block
			// release all objects back into their pools
			ThreadCheckedOutList.deactivate();
			// Runs on every path so pooled objects checked out during the request go back even
			// after an exception.
			ThreadCheckedOutList.release();
			// END: possible interceptor block
			
			ThreadUtil.removeThreadLocalStorage("porta.servlet.currentRequest");
		}
	}
	
	
	
	/**
	 * Utility method to suck down all the bytes in an input stream. This is used
	 * to deal with the issues that a HTTP Basic Auth Challenge response does not
	 * actually process a response from the user correctly. It manifests as
	 * a request parm of Content-Length when the requesting browser decides to
	 * give us his response.
	 * 
	 * @param inStream
	 */
	public static void readAllFromStream (final InputStream inStream)
	{
		try
		{
			// This method deliberately does nothing with the data, since the
			// web app will not know about this parm it is ok to scarf it
			// down them throw it away.
			byte[] bytes = new byte[2048];
			int readBytes = 0;
			do
			{
				// Stops at end of stream (-1) and also on a 0-byte read; a read error just ends
				// draining quietly.
				readBytes = inStream.read(bytes); 
			} while (readBytes > 0);
		}
		catch (IOException e)
		{
			// this is here to catch the input stream blowing up when there
			// is no more
		}
	}
	
	
	/**
	 * @return Returns the FilterConfig object.
	 */
	public FilterConfig getFilterConfig()
	{
		return m_filterConfig;
	}


	/**
	 * @param filterConfig The FilterConfig object to set.
	 */
	public void setFilterConfig(FilterConfig filterConfig)
	{
		m_filterConfig = filterConfig;
	}
}
