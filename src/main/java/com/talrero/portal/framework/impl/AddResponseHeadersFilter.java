/*
 * Adds a fixed set of headers, read from the filter's init parameters, to HTTP responses that pass
 * through the filter. init copies each parameter name and value into m_headers. When that list is
 * not empty, doFilter wraps the response in ResponseWrapper. The wrapper sets the headers when it
 * is built and again whenever the status becomes 304. Because setHeader is used, each apply
 * replaces earlier values of the same name instead of adding duplicates.
 */
package com.talrero.portal.framework.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class AddResponseHeadersFilter implements Filter
{

	/**
	 * Each entry is a pair of header name and header value, in the order the container enumerated
	 * the init parameters. The list is null after destroy.
	 */
	protected List<String []> m_headers;

	//-------------------------------------------------------

	@Override
	public void init (FilterConfig config) throws ServletException
	{
		m_headers = new ArrayList<String[]> ( 16 );

		Enumeration<String> params = config.getInitParameterNames ();
		while (params.hasMoreElements ())
		{
			String param = params.nextElement ();
			String value = config.getInitParameter ( param );
			m_headers.add ( new String [] { param, value } );
		}
	}

	//-------------------------------------------------------

	@Override
	public void destroy ()
	{
		m_headers = null;
	}

	//-------------------------------------------------------

	@Override
	public void doFilter (ServletRequest request, ServletResponse response, FilterChain chain)
	throws IOException, ServletException
	{
		if (response instanceof HttpServletResponse)
		{
			// Non-HTTP responses, and all responses when no init parameters are configured, pass
			// down the chain unwrapped.
			if (!m_headers.isEmpty ())
				response = new ResponseWrapper ( (HttpServletResponse) response );
		}

		chain.doFilter ( request, response );
	}

	//-------------------------------------------------------

	public class ResponseWrapper extends HttpServletResponseWrapper
	{

		public ResponseWrapper (HttpServletResponse response)
		{
			super ( response );
			// Headers are set at wrap time, before any downstream code writes to the response, so
			// downstream code can still override them with its own setHeader.
			addHeaders ();
		}

		//-------------------------------------------------------

		@Deprecated
		@Override
		public void setStatus (int code, String message)
		{
			super.setStatus ( code, message );
			// re-add the configured headers for 304 responses
			if (code == HttpServletResponse.SC_NOT_MODIFIED)
			{
				addHeaders ();
			}
		}

		//-------------------------------------------------------

		@Override
		public void setStatus (int code)
		{
			super.setStatus ( code );
			// re-add the configured headers for 304 responses
			if (code == HttpServletResponse.SC_NOT_MODIFIED)
			{
				addHeaders ();
			}
		}

		//-------------------------------------------------------

		public void addHeaders ()
		{

			Iterator<String []> itr = m_headers.iterator ();
			while (itr.hasNext ())
			{
				String [] header = itr.next ();
				// The inner class reads the outer filter's m_headers, so the wrapper must be built
				// by a filter whose init has already run.
				setHeader ( header[0], header[1] );
			}
		}

		//-------------------------------------------------------

	}// end class ResponseWrapper

	//-------------------------------------------------------

}
