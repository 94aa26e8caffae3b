/*
 * Stand-in for jespa.http.HttpSecurityService, the NTLM HTTP filter of the Jespa library, which no
 * public registry serves. NTLM sign-in needs a Windows domain, so this stand-in is a plain filter: it
 * keeps the name, servlet context and properties it was set up with and passes requests on.
 */
package jespa.http;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jespa.security.SecurityProviderException;

public class HttpSecurityService implements Filter {
	private String name;
	private ServletContext servletContext;
	private Map<Object, Object> properties = Collections.emptyMap();

	public void init(String name, ServletContext servletContext, Map<?, ?> props) throws SecurityProviderException {
		if (props == null) {
			throw new SecurityProviderException("No properties given for " + name);
		}
		this.name = name;
		this.servletContext = servletContext;
		this.properties = new HashMap<Object, Object>(props);
	}

	/**
	 * The filter's init parameters are its properties.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		Map<String, String> props = new HashMap<String, String>();
		for (Enumeration<String> e = filterConfig.getInitParameterNames(); e.hasMoreElements();) {
			String key = e.nextElement();
			props.put(key, filterConfig.getInitParameter(key));
		}
		try {
			init(filterConfig.getFilterName(), filterConfig.getServletContext(), props);
		} catch (SecurityProviderException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Passes every request on without authenticating it, unlike Jespa's filter, which runs NTLM
	 * sign-in before passing the request on.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		chain.doFilter(request, response);
	}

	public void destroy() {
		properties = Collections.emptyMap();
		servletContext = null;
	}

	public String toString() {
		return getClass().getName() + "[" + name + ", " + properties.size() + " properties"
				+ (servletContext == null ? "" : ", " + servletContext.getContextPath()) + "]";
	}
}
