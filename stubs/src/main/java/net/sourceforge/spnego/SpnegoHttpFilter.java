/*
 * Stand-in for net.sourceforge.spnego.SpnegoHttpFilter, the SPNEGO (Kerberos) HTTP filter published
 * outside Maven Central. It hands every call on to the same filter as published on Maven Central
 * under the package org.codelibs.spnego (org.codelibs:spnego).
 */
package net.sourceforge.spnego;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SpnegoHttpFilter implements Filter {
	private final org.codelibs.spnego.SpnegoHttpFilter delegate = new org.codelibs.spnego.SpnegoHttpFilter();

	public void init(FilterConfig filterConfig) throws ServletException {
		delegate.init(filterConfig);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		delegate.doFilter(request, response, chain);
	}

	public void destroy() {
		delegate.destroy();
	}
}
