/*
 * Handles a logout request by flagging the session, choosing where to send the browser,
 * invalidating the session and redirecting there. The target starts as the request's returnUrl,
 * falls back to the cluster context path when that value is empty or points off this server, and
 * can then be replaced by a SAML logout URL read from a portlet bean. The SAML lookup runs before
 * the session is invalidated, and the bean it returns is cached in an instance field that every
 * later request through this component reuses.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a dispatch handler named "logout" in the system category with anonymous auth
 * level; immediate=true makes the component activate as soon as it is satisfied rather than on
 * first use.
 */
@Component(service={IDispatchHandler.class},
    property= {"name:String=logout", "category:String=system", "authLevel:String=anonymous"},
    immediate=true)
public class Logout extends DefaultHandler {

    /**
     * Logger
     */
    private static Logger logger = LoggerFactory.getLogger(Logout.class);
    
    /**
     * PortletBean for SAML logout details
     */
    private IPortletBean samlBean;

    /*
     *  (non-Javadoc)
     * @see com.talrero.portal.system.init.IInitializable#activate()
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
        // Only delegates, so all activation work stays in DefaultHandler.
        super.activate(config);
    }

    /*
     *  (non-Javadoc)
     * @see com.talrero.portal.system.init.DeactivateBase#deactivate()
     */
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /*
     *  (non-Javadoc)
     * @see com.talrero.portal.framework.dispatch.IDispatchHandler#handle(
     *          javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
        // getSession() creates a session when none exists, so the flag and the invalidate call
        // below always have a session to act on.
        HttpSession session = request.getSession();

        session.setAttribute("com.talrero.skilift.logout", Boolean.TRUE);

        String url = request.getParameter("returnUrl");

        // Empty or non-local values fall back to the cluster context path; for example
        // "/portal/home" is kept, while "//otherhost/page" is kept only if otherhost equals the
        // request's server name.
        if( StringTools.isEmpty(url) || !isLocalURL(request, url) ) {
            IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
            url = clusterProvider.getContextPath();
        }
        
        // Runs after the fallback above, so a configured SAML logout URL takes precedence over
        // both returnUrl and the context path.
        try {
            // When SAML SSO is enabled with IDP Initiated SSO enabled then check if custom 
            // logout URL is specified and redirect to it instead of default return URL.
            IPortletBean samlAuthBean = getSamlBean(request);
            if(samlAuthBean != null) {
                String ssoEnabledStr = (String)samlAuthBean.getProperty("idpInitiatedSsoEnabled");
                // Boolean.valueOf treats null and any text other than a case-insensitive "true" as
                // false, so a missing property leaves the URL unchanged.
                boolean isIdpInitSsoEnabled = Boolean.valueOf(ssoEnabledStr);
                if(isIdpInitSsoEnabled) {
                    String logoutUrl = (String)samlAuthBean.getProperty("logoutURL");
                    if(StringTools.notEmpty(logoutUrl)) {
                        // Replaces whatever target was chosen above with the configured logout
                        // URL.
                        url = logoutUrl;
                    }
                }
            }
        } catch(Exception e) {
            // Any failure in the SAML lookup is only logged, and the previously chosen URL is
            // still used.
            logger.warn(e.getMessage());
        }

        try {
            // Invalidation comes after the SAML lookup, which acquires a context from the request;
            // exceptions here (such as an already invalidated session) are ignored so the redirect
            // still happens.
            session.invalidate();
        } catch(Exception e) {}

        // The redirect and the dispatch code returned to the caller come from
        // DefaultHandler.redirectToURL.
        return redirectToURL(request, url);
    }

    /**
     * Checks whether the URL is relative or points to the host of the current request
     * @param request
     * @param url
     * @return true if the URL stays on this server
     */
    private static boolean isLocalURL(HttpServletRequest request, String url) {
        try {
            URI uri = new URI(url);
            // A value with neither scheme nor authority, such as "page?x=1" or "/a/b", is relative
            // and therefore local.
            if (uri.getScheme() == null && uri.getAuthority() == null) {
                return true;
            }
            String host = uri.getHost();
            // Host comparison ignores case; a URI with a scheme but no host, such as "mailto:x",
            // yields null here and is treated as non-local.
            return host != null && host.equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            // Unparsable input, for example text containing a space, counts as non-local and so
            // leads to the context-path fallback.
            return false;
        }
    }

    /**
     * Fetch the SAML bean if it is not yet stored
     * @param request
     * @return PortletBean for SAML details
     * @throws PortalException
     */
    private IPortletBean getSamlBean(HttpServletRequest request) throws PortalException {
        // The bean is fetched on the first call using that request's user ID and then reused by
        // every later call on this instance, whichever user the request belongs to.
        if (samlBean == null) {
            IContext ctx = ContextFactory.acquireContext(request);
            IURI uri = PortalSystem.getPortalSystem().acquireURI("portlet.admin.saml.auth");
            IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
            // If the provider returns null the field stays null, so the next call repeats the
            // lookup.
            samlBean = portletProvider.getPortletBean(uri, ctx.getUserID());
        }

        return samlBean;
    }
}
