/*
 * Builds the authenticator that Jetty's default factory would choose for the context's
 * configuration, then wraps it in an MwsAuthenticator. That authenticator tries MWS session
 * handling first and hands the request to the wrapped one when there is no authenticated,
 * non-anonymous user.
 */
package com.talrero.portal.webapp.jetty7;

import javax.servlet.ServletContext;

import org.eclipse.jetty.security.Authenticator;
import org.eclipse.jetty.security.DefaultAuthenticatorFactory;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.Server;

/**
 * A factory creating MWS authenticators
 */
public class MwsAuthenticatorFactory implements Authenticator.Factory {
    /**
     * The default Jetty authenticator factory
     */
    private DefaultAuthenticatorFactory defaultAuthFactory = new DefaultAuthenticatorFactory();
    
    @Override
    public Authenticator getAuthenticator(Server server, ServletContext context, 
            Authenticator.AuthConfiguration configuration, IdentityService identityService, LoginService loginService) {
        Authenticator fallbackAuthenticator = defaultAuthFactory.getAuthenticator(
                server, context, configuration, identityService, loginService);
        return new MwsAuthenticator(fallbackAuthenticator);
    }

}
