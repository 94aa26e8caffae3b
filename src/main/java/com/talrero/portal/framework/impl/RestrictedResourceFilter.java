/*
 * Blocks unauthenticated requests for configured resources by redirecting them to "/", and passes
 * all other requests down the chain. init splits the comma-separated "restrictedResources" init
 * parameter into a list. doFilter then asks isRestrictedResource, which compares that list by
 * suffix against the request URI and the container-built path. Sessions that hold an AuthInfo and
 * pass through also get no-cache response headers.
 */
package com.talrero.portal.framework.impl;

import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestrictedResourceFilter implements Filter {
	
	private Logger logger = LoggerFactory.getLogger(RestrictedResourceFilter.class);
	
	private static final String RESTRICTED_RESOURCES_INIT_PARAM = "restrictedResources";

	/**
	 * Stays null when the init parameter is absent, and isRestrictedResource then treats every
	 * request as unrestricted.
	 */
	private List<String> restrictedResources;
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// getSession() with no argument creates a session when none exists, so the AuthInfo lookup
		// always has a session to read.
		HttpSession session = ((HttpServletRequest) request).getSession();
		IAuthInfo authInfo = AuthInfo.getAuthInfo(session);
		if (authInfo != null) {
			// An AuthInfo that exists but is not authenticated is treated like a missing one for
			// restricted resources.
			if (!authInfo.isAuthenticated()
					&& isRestrictedResource((HttpServletRequest) request)) {
				((HttpServletResponse) response).sendRedirect("/");
				// The warning is logged after the redirect has been sent, and the chain is not
				// called.
				logger.warn("Resource "
						+ ((HttpServletRequest) request).getRequestURI()
						+ " is restricted.");
			} else {
				((HttpServletResponse) response).setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
				((HttpServletResponse) response).setHeader("Pragma", "no-cache");
				((HttpServletResponse) response).setDateHeader("Expires", 0);
				// This branch is reached by authenticated sessions and by unauthenticated ones
				// asking for unrestricted resources; both get the no-cache headers set above.
				chain.doFilter(request, response);
			}
		} else {
			// With no AuthInfo in the session, unrestricted requests pass without the no-cache
			// headers.
			if (!isRestrictedResource((HttpServletRequest) request))
				chain.doFilter(request, response);
			else {
				((HttpServletResponse) response).sendRedirect("/");
				logger.warn("Resource "
						+ ((HttpServletRequest) request).getRequestURI()
						+ " is restricted.");
			}
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String restrictedResourcesTemp = filterConfig.getInitParameter(RESTRICTED_RESOURCES_INIT_PARAM);
		if (restrictedResourcesTemp != null) {
			// Each entry is trimmed, so "a.jsp, b.jsp" yields "a.jsp" and "b.jsp".
			String[] restrictedResourcesArr = restrictedResourcesTemp.split(",");
			
			restrictedResources = new ArrayList<String>();
			for (String restrictedResource : restrictedResourcesArr)
				restrictedResources.add(restrictedResource.trim());
		}
	}

	protected boolean isRestrictedResource(HttpServletRequest request) {
		// no init parameter configured: nothing is restricted
		if (restrictedResources == null)
			return false;
		// Path parameters are removed before matching, so "/ctx/admin.jsp;x=1" is compared as
		// "/ctx/admin.jsp".
		String uri = stripPathParameters(request.getRequestURI());
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		// A second candidate is built from the context path, servlet path and path info, with null
		// parts treated as empty, so a match on either form counts.
		String path = request.getContextPath()
				+ (servletPath != null ? servletPath : "")
				+ (pathInfo != null ? pathInfo : "");
		for (String restrictedResource : restrictedResources) {
			// Matching is by suffix only, so the entry "admin.jsp" matches both "/ctx/admin.jsp"
			// and "/ctx/myadmin.jsp".
			if (uri.endsWith(restrictedResource) || path.endsWith(restrictedResource))
				return true;
		}
		return false;
	}

	/**
	 * Drops each ';' and everything after it up to the next '/', which is kept; for example
	 * "/a;x=1/b;y" becomes "/a/b".
	 */
	private static String stripPathParameters(String uri) {
		StringBuilder sb = new StringBuilder(uri.length());
		int i = 0;
		while (i < uri.length()) {
			char c = uri.charAt(i);
			if (c == ';') {
				while (i < uri.length() && uri.charAt(i) != '/')
					i++;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

}
