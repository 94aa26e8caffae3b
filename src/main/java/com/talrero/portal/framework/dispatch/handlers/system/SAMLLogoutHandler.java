/*
 * Logs the user out in response to a SAML logout request and redirects the browser. It sets the
 * logout flag on the session, invalidates the session, then reads returnUrl and redirects to it
 * when it is relative or names this server, otherwise to the cluster context path. Unlike the
 * plain logout handler it consults no SAML configuration, and it invalidates the session before
 * reading the return URL.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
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
 * Registered under the dispatch name "samllogout" with anonymous auth level, so it runs without a
 * logged-in user.
 */
@Component(service={IDispatchHandler.class},
    property= {"name:String=samllogout", "category:String=system", "authLevel:String=anonymous"},
    immediate=true)
public class SAMLLogoutHandler extends DefaultHandler {

    /**
     * Logger
     */
    private static Logger logger = LoggerFactory.getLogger(SAMLLogoutHandler.class);

    /*
     *  (non-Javadoc)
     * @see com.talrero.portal.system.init.IInitializable#activate()
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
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
     *  javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
        logger.debug("SAMLLogoutHandler invoked");
        // getSession() creates a session if none exists, so the attribute and invalidate calls
        // always have a target.
        HttpSession session = request.getSession();
        session.setAttribute("com.talrero.skilift.logout", Boolean.TRUE);
        
        try{
            // Exceptions from invalidation, such as an already invalidated session, are swallowed
            // so the redirect below still runs.
            session.invalidate();
        } catch(Exception e) {}
        
        // Reading a request parameter does not need the session, so doing this after invalidation
        // is fine.
        String url = request.getParameter("returnUrl");
        
        // An empty returnUrl, one with another host, or one that cannot be parsed is replaced by
        // the cluster context path.
        if( StringTools.isEmpty(url) || !isLocalURL(request, url) ) {
            IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
            url = clusterProvider.getContextPath();
        }
        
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
            // No scheme and no authority means a relative reference such as "/portal/home", which
            // stays on this server.
            if (uri.getScheme() == null && uri.getAuthority() == null) {
                return true;
            }
            String host = uri.getHost();
            // Case-insensitive match against the request's server name; an absolute URI without a
            // host counts as non-local.
            return host != null && host.equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
