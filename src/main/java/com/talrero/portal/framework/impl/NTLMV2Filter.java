/*
 * HTTP filter built on jespa's HttpSecurityService that sends a request through jespa's NTLM
 * handling only when the session already holds an authenticated "ntlm" auth info or the
 * Authorization header carries an NTLM token. Every other request, and any request that is not
 * HTTP, goes straight to the rest of the chain. init checks the NTLM v2 configuration through
 * NTLMHelper and starts jespa with the properties it supplies, so doFilter depends on init having
 * succeeded.
 */
package com.talrero.portal.framework.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.mech.access.IAuthScheme;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import jespa.http.HttpSecurityService;
import jespa.security.SecurityProviderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of NTLM HTTP filter using jespa
 * with NTLM v2 configuration 
 *
 */
public class NTLMV2Filter extends HttpSecurityService implements NTLMFilterable, NTLMConstants {
    private Logger logger = LoggerFactory.getLogger(getClass());

    protected IAuthScheme m_ntlmAuthScheme;
    
    public void doFilter (ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (! (request instanceof HttpServletRequest)) {
            chain.doFilter(request, response);
            return;
        }
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;

        String auth = httpServletRequest.getHeader("Authorization");
        
        IAuthInfo authInfo = AuthInfo.getAuthInfo(httpServletRequest.getSession());

        logger.debug("NTLM Filter auth = " + auth);
        logger.debug("authInfo = " + authInfo);
        
        if (httpServletRequest.getSession() != null) {
        	if (logger.isDebugEnabled()) { 
        		logger.debug("httpServletRequest.getSession().getId() = " + httpServletRequest.getSession().getId());
        	}
        } else {
        	if (logger.isDebugEnabled()) { 
        		logger.debug("httpServletRequest.getSession() = " + httpServletRequest.getSession());
        	}
        }

        // The auth type match is case-sensitive, so a session marked "NTLM" does not take this
        // branch.
        if (authInfo != null && authInfo.isAuthenticated() && "ntlm".equals(authInfo.getAuthType())) {
            super.doFilter(request, response, chain);
        } else if (auth != null && auth.startsWith("NTLM ")) {
            super.doFilter(request, response, chain);
        } else {
            // not an NTLM request: pass it along the filter chain
            chain.doFilter(request, response);
        }
    }

    /**
     * Any failure here is raised as a ServletException, which stops the filter from being put into
     * service.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        try {
        	// The check runs before jespa is set up, so an invalid configuration never reaches
        	// super.init.
        	if(!NTLMHelper.hasValidNTLMV2Configuration()){
        		throw new ServletException("invalid NTLMV2 configuration");
        	}
            // The filter name and servlet context come from the container's config, and the jespa
            // properties come from NTLMHelper.
            super.init(filterConfig.getFilterName(), filterConfig.getServletContext(), NTLMHelper.getJespaProperties());
        } catch (PortalException e) {
            throw new ServletException(e);
        } catch (SecurityProviderException e) {
            throw new ServletException(e);
        }
    }

	public void destroy() {
    }
    
}
