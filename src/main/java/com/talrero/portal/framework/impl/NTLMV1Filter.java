/*
 * Servlet filter that logs, at debug level, the Authorization header and the session's auth info
 * for each HTTP request, then passes every request down the chain unchanged. Separately, doNTLM
 * looks up an auth scheme of level 4 from the "access" mechanics, keeps it in m_ntlmAuthScheme,
 * and hands the request and response to that scheme's challenge-response handler.
 */
package com.talrero.portal.framework.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.util.Iterator;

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
 * Implementation of NTLM HTTP filter 
 */
public class NTLMV1Filter implements NTLMFilterable {
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Null until doNTLM finds a scheme of level 4; once set it is reused and not looked up again.
	 */
	protected IAuthScheme m_ntlmAuthScheme;

	public void destroy () {
	}
	
	public void doFilter (ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Requests that are not HTTP skip all header and session handling.
		if (! (request instanceof HttpServletRequest)) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;

        String auth = httpServletRequest.getHeader("Authorization");
        
        // getSession() with no argument creates a session when the request has none, so this call
        // may start one.
        IAuthInfo authInfo = AuthInfo.getAuthInfo(httpServletRequest.getSession());

        logger.debug("NTLM Filter auth = " + auth);
        logger.debug("authInfo = " + authInfo);
        
        if (httpServletRequest.getSession() != null) {
        	// Checking isDebugEnabled first skips building the message string when debug output is
        	// off.
        	if (logger.isDebugEnabled()) { 
        		logger.debug("httpServletRequest.getSession().getId() = " + httpServletRequest.getSession().getId());
        	}
        } else {
        	if (logger.isDebugEnabled()) { 
        		logger.debug("httpServletRequest.getSession() = " + httpServletRequest.getSession());
        	}
        }
            
        if (authInfo != null) {
        	if (logger.isDebugEnabled()) { 
        		logger.debug("NTLMFilter: authInfo.isAuthenticated() = " + authInfo.isAuthenticated() + "; authInfo.getAuthType() = " + authInfo.getAuthType());
        	}
        }

        // Reached on every HTTP request, whatever the header or auth info, so this filter never
        // stops or alters the request itself.
        chain.doFilter(request, response);
	}

	public void init (FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * 
	 * @param httpServletRequest  Http Servlet Request
	 * @param httpServletResponse Http servlet response reply  
	 */
	protected void doNTLM (HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		try {
			// The lookup runs only while no scheme is cached; after a failed lookup the next call
			// tries again.
			if (m_ntlmAuthScheme == null) {
		        IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);

		        IAccessMechanics accessMechanics = (IAccessMechanics) manager.getMechanics("access");
		        
		        IThingIDList availableAuthSchemes = accessMechanics.getAvailableAuthSchemes();
		        // With no scheme list there is nothing to search, so the request is left without a
		        // challenge.
		        if (availableAuthSchemes == null) {
		        	logger.warn("Unable to find NTLM authScheme");
		        	return;
		        }

		        // look up the auth scheme with the NTLM level
		        Iterator<IThingID> it = availableAuthSchemes.getList().iterator();
		        while (it.hasNext()) {
		          IThingID authSchemeId = it.next();
		          IAuthScheme authScheme = (IAuthScheme) authSchemeId.getThing();
		          // The first scheme whose level is 4 wins; later matches in the list are ignored.
		          if (authScheme.getAuthSchemeLevel() == 4) {
		        	  m_ntlmAuthScheme = authScheme;
		        	  break;
		          }
		        }
		        // The list held no scheme of level 4.
		        if (m_ntlmAuthScheme == null) {
		        	logger.warn("Unable to find NTLM authScheme");
		        	return;
		        }
			}
			
        	logger.debug("NTLMFilter: m_ntlmAuthScheme = " + m_ntlmAuthScheme);
        
        	m_ntlmAuthScheme.getAuthChallengeResponse().handle(httpServletRequest, httpServletResponse);
		} catch (PortalException e) {
			// The exception is logged and not rethrown, so the caller carries on as if the handler
			// had returned.
			logger.warn(e.getMessage(), e);
		}

	}

}
