/*
 * Puts a SpnegoHttpFilter in front of the chain only when the Kerberos admin portlet supplies both
 * a realm and a KDC. init reads them, copies them into JVM system properties and creates the
 * delegate. doFilter routes each request by the session's AuthInfo, two Boolean session flags and
 * the Authorization header. Once callFilterChain runs for a session, it marks that session
 * non-Kerberos, so later requests in it skip the delegate. The delegate is given a wrapping chain
 * that records whether the real chain was reached. An error raised before that point falls back to
 * the plain chain, while an error raised after it is rethrown.
 */
package com.talrero.portal.framework.impl;

import com.zallador.caf.shared.diagnostics.util.StringUtils;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sourceforge.spnego.SpnegoHttpFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the SPNEGO filter for Kerberos authentication.
 * <br/>
 * If the client is authenticated already, or Kerberos is not configured, the
 *   request chain proceeds.<br/>
 * Otherwise, a session marked as non-Kerberos, or a Kerberos-attempted session
 *   without an Authorization header, proceeds with the request chain; a request
 *   without an Authorization header or with a Kerberos negotiation token is
 *   delegated to the SPNEGO filter; any other request proceeds with the chain
 *   and its session is marked as non-Kerberos.
 */
@SuppressWarnings("deprecation")
public class SpnegoFilterWrapper implements Filter {

	/** spnego filter instance */
	private SpnegoHttpFilter spnegoFilter = null;

	/** auth manager path */
	public static final String AUTHMANAGER_NAME = "/webApp/authManager/kerberos";

	/**
	 * kerberos admin uri
	 */
	public static final String KERBEROS_ADMIN_URI = "portlet.admin.kerberos.auth";

	/**
	 * Name of the Kerberos admin portlet property holding the realm.
	 */
	public static final String KERBEROS_REALM = "krb5Realm";

	/**
	 * Name of the Kerberos admin portlet property holding the KDC.
	 */
	public static final String KERBEROS_KDC = "krb5KDC";
	
	/**
	 * Session flag set by callFilterChain; while it is TRUE, doFilter never delegates to the
	 * SPNEGO filter for that session.
	 */
	public static final String NON_KERBEROS_SESSION = "NonKerberosSession";
	
	/**
	 * Session flag set just before delegating; a later request in that session without an
	 * Authorization header then falls back to the plain chain.
	 */
	public static final String KERBEROS_ATTEMPTED_SESSION = "KerberosAttemptedSession"; 

	/**
	 * Authorization values starting with this prefix are delegated to the SPNEGO filter.
	 */
	public static final String KERBEROS_TOKEN_START_SEGMENT = "Negotiate YII";

	/** Logger */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Destroy the filter.
	 *
	 * @see javax.servlet.Filter#destroy()
	 * @see net.sourceforge.spnego.SpnegoHttpFilter#destroy()
	 */
	public void destroy() {

		if (logger.isDebugEnabled()) {
			logger.debug("SpnegoFilterWrapper, destroying the filter");
		}

		// The delegate exists only if init found a valid configuration.
		if (spnegoFilter != null) {
			spnegoFilter.destroy();
			spnegoFilter = null;
		}
	}

	/**
	 *
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// Non-HTTP requests carry no headers or session to inspect and pass straight through.
		if (!(request instanceof HttpServletRequest)) {
			chain.doFilter(request, response);
			return;
		}

		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		String auth = httpServletRequest.getHeader("Authorization");
		// getSession() with no argument creates a session when none exists, so the session checks
		// below always have one.
		AuthInfo authInfo = AuthInfo.getAuthInfo(httpServletRequest.getSession ());
		
		if (logger.isDebugEnabled()) {
			logger.debug("SpnegoFilter auth present = "+ (auth != null));
			logger.debug("authInfo = "+ authInfo);
			
			if (httpServletRequest.getSession () != null)
				logger.debug ("httpServletRequest.getSession().getId() = " + httpServletRequest.getSession().getId ());
			else
				logger.debug ("httpServletRequest.getSession() = " + httpServletRequest.getSession());
		}
		
		// Already authenticated sessions skip Kerberos handling entirely.
		if (authInfo != null && authInfo.isAuthenticated()) {

			if (logger.isDebugEnabled()) {
				logger.debug("SpnegoFilter, already authenticated");
			}

			chain.doFilter(request, response);
		} else if (spnegoFilter != null) {

			if (logger.isDebugEnabled()) {
				logger.debug("SpnegoFilter available, kerberos configured");
			}

			final FilterChain targetChain = chain;
			// A one-element array is used because the anonymous chain can only capture effectively
			// final locals; the flag records whether the real chain was reached.
			final boolean[] chainInvoked = { false };
			FilterChain trackedChain = new FilterChain() {
				public void doFilter(ServletRequest req, ServletResponse res) throws IOException, ServletException {
					chainInvoked[0] = true;
					targetChain.doFilter(req, res);
				}
			};

			try {
				// Branch order matters: the non-Kerberos flag is checked first, then the attempted
				// flag with an empty header.
				if (isNonKerberosSession (httpServletRequest.getSession())) {
					logger.debug ("Non-Kerberos session, calling Filter chain");
					
					callFilterChain (request, response, trackedChain, httpServletRequest); 
				} 
				else if (isKerberosAttemptedSession (httpServletRequest.getSession()) && StringTools.isEmpty (auth)) {
					logger.debug ("Kerberos attempted session, but Authorization header is null, calling Filter chain");
					
					callFilterChain (request, response, trackedChain, httpServletRequest);
				}
				else if (!isNonKerberosSession (httpServletRequest.getSession 
										()) && (StringTools.isEmpty (auth) || auth.startsWith (KERBEROS_TOKEN_START_SEGMENT))) {
					
					if (logger.isDebugEnabled()) {
						logger.debug("Delegating to SpnegoFilter");
					}
					
					// The attempted flag is set before delegating, so it is in place even if the
					// SPNEGO filter throws.
					if (httpServletRequest.getSession () != null)
						httpServletRequest.getSession ().setAttribute (KERBEROS_ATTEMPTED_SESSION, Boolean.TRUE);
					
					// trackedChain is passed so that a request the SPNEGO filter lets through sets
					// chainInvoked.
					spnegoFilter.doFilter(request, response, trackedChain);
				}
				else {
					logger.debug ("Authorization header didn't meet Kerberos criteria, calling Filter chain");
					
					// Any other header, one that is present but lacks the Negotiate prefix, goes
					// to the plain chain and marks the session non-Kerberos.
					callFilterChain (request, response, trackedChain, httpServletRequest);
				}				
			}
			catch (Exception e) {
				// Errors from further down the chain are not retried on the plain chain.
				if (chainInvoked[0]) {
					// The try body declares only IOException and ServletException, so any other
					// exception is unchecked and the cast to RuntimeException holds.
					if (e instanceof IOException)
						throw (IOException) e;
					if (e instanceof ServletException)
						throw (ServletException) e;
					throw (RuntimeException) e;
				}
				
				// Reaching here means the error came before the real chain ran, so the request is
				// retried on it.
				logger.info ("Error while processing Kerberos token" + e.getLocalizedMessage ());
				
				// The full stack trace is logged only when the JVM Kerberos debug property is
				// "true".
				if (Boolean.parseBoolean(System.getProperty ("sun.security.krb5.debug", "false")) ) {
					logger.warn ("Error in Kerberos authentication:", e);
				}
				
				// The original chain is used, and the session is marked non-Kerberos, so later
				// requests in it skip SPNEGO.
				callFilterChain (request, response, chain, httpServletRequest);
			}
		} else {
			
			logger.debug ("Kerberos not configured, calling Filter chain");
			
			chain.doFilter(request, response);
		}
	}

	private void callFilterChain (ServletRequest request, ServletResponse response, FilterChain chain, HttpServletRequest httpServletRequest) 
	throws IOException, ServletException {
		
		// Every call marks the session non-Kerberos, so the mark lasts for the session's lifetime.
		if (httpServletRequest.getSession () != null)
			httpServletRequest.getSession ().setAttribute (NON_KERBEROS_SESSION, Boolean.TRUE); 		
		
		chain.doFilter(request, response);
	}
	
	/**
	 * Returns true if KerberosAttemptedSession value in not null and true
	 */
	private boolean isKerberosAttemptedSession (HttpSession session) {
		
		try {
			// A missing attribute fails on unboxing null and a non-Boolean fails the cast; the
			// catch maps both cases to false.
			if (session == null || !(Boolean) session.getAttribute (KERBEROS_ATTEMPTED_SESSION))
				return false;
			else
				return true;
		}
		catch (Exception e) {
			// ignore
		}
		
		return false;
	}
	
	/**
	 * Returns true if NonKerberosSession value in not null and true
	 */
	private boolean isNonKerberosSession (HttpSession session) {
		
		try {
			// As in isKerberosAttemptedSession, a missing or non-Boolean attribute yields false
			// through the catch.
			if (session == null || !(Boolean) session.getAttribute (NON_KERBEROS_SESSION))
				return false;
			else
				return true;
		}
		catch (Exception e) {
			// ignore
		}
		
		return false;
	}
	
	/**
	 * Initializes the filter delegate with a filterconfig.
	 *
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 * @see net.sourceforge.spnego.SpnegoHttpFilter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {

		// The delegate is created once; a repeated init with a delegate already present does
		// nothing.
		if (hasValidKerberosConfiguration() && spnegoFilter == null) {

			spnegoFilter = new SpnegoHttpFilter();
			spnegoFilter.init(filterConfig);

			logger.info("SpnegoFilterWrapper, SpnegoFilter initialized");
		}
	}

	/**
	 * Checks for Kerberos realm and KDC in the Kerberos admin portlet properties
	 *
	 * @return true / false
	 */
	private boolean hasValidKerberosConfiguration() {

		boolean realmPresent = false;
		boolean kdcPresent = false;
		
		try {
			// The admin context is acquired with an empty property map and supplies the user ID
			// for the portlet lookup.
			IContext adminContext = ContextFactory.acquireContext(new HashMap<String, String>());

			IURI uri = PortalSystem.getPortalSystem().acquireURI(KERBEROS_ADMIN_URI);
			IPortletProvider portletProvider = (IPortletProvider) PortalSystem.getPortletProvider();
			IPortletBean bean = portletProvider.getPortletBean(uri, adminContext.getUserID());

			String realm = (String)bean.getProperty(KERBEROS_REALM);
			String kdc = (String)bean.getProperty(KERBEROS_KDC);

			if (StringUtils.notEmpty(realm)) {
				// Each value is written to JVM-wide system properties on its own, even when the
				// other is missing.
				System.setProperty ("java.security.krb5.realm", realm);					
				logger.debug ("SpengoFilterWrapper, java.security.krb5.realm has been set to : " + realm);
				
				realmPresent = true;
			}

			if (StringUtils.notEmpty(kdc)) {
				System.setProperty ("java.security.krb5.kdc", kdc);			
				logger.debug ("SpengoFilterWrapper, java.security.krb5.kdc has been set to : " + kdc);

				kdcPresent = true;
			}
			
			if (realmPresent && kdcPresent)
				logger.info ("Valid Kerberos configuartion found");
			else
				logger.debug ("No valid Kerberos configuartion found");
		}
		catch (Exception e) {
			// Any failure, such as a missing portlet or bean, leaves the wrapper without a
			// delegate, so every request passes through.
			logger.debug ("No valid Kerberos configuartion found:" + e.getLocalizedMessage());
			
			if (Boolean.parseBoolean(System.getProperty ("sun.security.krb5.debug", "false")) ) {
				logger.warn ("Error in Kerberos authentication:", e);
			}
			
			return false;
		}
		
		// Both the realm and the KDC must be non-empty for the delegate to be created.
		return (realmPresent && kdcPresent);
	}
}
