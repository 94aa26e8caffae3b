package com.talrero.portal.webapp.jetty7;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletRegistration;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.Authenticator;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.authentication.LoginAuthenticator;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MWS Authenticator implementation that ties into MWS session-management — failing to authenticate
 * users via MWS will fall back to the default Jetty authenticator mechanism.
 */
public class MwsAuthenticator extends LoginAuthenticator {
    /**
     * Request attribute set while MWS session handling authenticates the request
     */
    public static final String MWS_REALM_AUTHENTICATING = "MwsRealm-authenticating";
    
    /**
     * The logger
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The users for this authenticator
     */
    private Map<IThingID, MwsUser> users = new HashMap<>();
    
    /**
     * The fall back authenticator
     */
    private Authenticator fallbackAuthenticator = null;
    
    /**
     * Creates a new MWS authenticator
     * 
     * @param fallbackAuthenticator the fallback authenticator
     */
    public MwsAuthenticator(Authenticator fallbackAuthenticator) {
        // May be null. setConfiguration tolerates null, but validateRequest dereferences it
        // whenever MWS does not authenticate.
        this.fallbackAuthenticator = fallbackAuthenticator;
    }
    
    @Override
    public String getAuthMethod() {
        return "MWS";
    }

    /* (non-Javadoc)
     * @see org.eclipse.jetty.security.authentication.LoginAuthenticator#validateRequest(javax.servlet.ServletRequest, 
     *          javax.servlet.ServletResponse, boolean)
     */
    @Override
    public Authentication validateRequest(ServletRequest request, ServletResponse response, boolean mandatory)
            throws ServerAuthException 
    {
        // if we fail to authenticate a user internally, we will fall back to the default
        // Jetty authentication-mechanism
        try {
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            HttpServletResponse httpResponse = (HttpServletResponse)response;

            // pull in multipart configuration to read uploaded files
            String contentType = request.getContentType();
            // Only Jetty's own Request is handled. The servlet's multipart config is copied into
            // the request attribute so that uploaded parts can be parsed when the session handling
            // below reads the request.
            if ((contentType != null) && contentType.startsWith("multipart/form-data") && (request instanceof Request)) {
                Request r = (Request)request;
                UserIdentity.Scope scope = r.getUserIdentityScope();
                if(scope instanceof ServletHolder) {
                    ServletRegistration.Dynamic registration = ((ServletHolder) scope).getRegistration();
                    if(registration instanceof ServletHolder.Registration) {
                        MultipartConfigElement multipartConfig = ((ServletHolder.Registration) registration).getMultipartConfig();
                        if(multipartConfig != null) {
                            r.setAttribute("org.eclipse.jetty.multipartConfig", multipartConfig);
                        }
                    }
                }
            }

            // Any status other than 0 sends the request to the fallback authenticator.
            int status = 1;

            // The flag marks the duration of handleSession only. It is removed in the finally
            // block so it never outlives the call, even when handleSession throws.
            request.setAttribute(MWS_REALM_AUTHENTICATING, Boolean.TRUE);
            try {
                IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
                status = webApp.getSessionManager().handleSession(httpRequest, httpResponse);
            } finally {
                request.removeAttribute(MWS_REALM_AUTHENTICATING);
            }

            // fetch authentication info, and if anonymous or not authenticated, then we pass it onto the fall back
            // authenticator, which is the default authenticator (Form, Basic etc..)
            IAuthInfo authInfo = AuthInfo.getAuthInfo(httpRequest.getSession());
            // Anonymous or unauthenticated sessions go to the fallback so that Form or Basic auth
            // can still challenge the client.
            if(status != 0 || authInfo == null ||
                    authInfo.isAnonymous() || !authInfo.isAuthenticated()) {
                return fallbackAuthenticator.validateRequest(httpRequest, httpResponse, mandatory);
            }

            // get the user
            MwsUser user;
            synchronized (this) {
                user = users.get(authInfo.getUserID());
            }
            if (user == null) {
                user = new MwsUser(authInfo, this);
                // synchronize updates to the user map
                synchronized (this) {
                    users.put(authInfo.getUserID(), user);
                }
            }

            return user;
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
            throw new ServerAuthException(e);
        }
    }

    @Override
    public void setConfiguration(Authenticator.AuthConfiguration configuration) {
        // The fallback receives the same configuration before this authenticator does.
        if(fallbackAuthenticator != null) fallbackAuthenticator.setConfiguration(configuration);
        super.setConfiguration(configuration);
    }

    @Override
    public boolean secureResponse(ServletRequest request, ServletResponse response,
            boolean mandatory, Authentication.User validatedUser) throws ServerAuthException {
        // No post-processing of the response is done for any user.
        return true;
    }
    
    /**
     * A MWS user Principal
     */
    public static class MwsPrincipal implements Principal {
        /** The user ID */
        String name;
        
        /** The user thing ID */
        IThingID id;
        
        /** The user directory */
        IURI directoryID;
        
        /** Whether the user was authenticated */
        boolean authenticated;
        
        /**
         * Constructor explicitly accepting attributes for the user
         *
         * @param name user name
         * @param id user ID
         * @param directoryID user's directory
         * @param authenticated true if the user was authenticated, false if anonymous
         */
        MwsPrincipal(String name, IThingID id, IURI directoryID, boolean authenticated) {
            this.name = name;
            this.id = id;
            this.directoryID = directoryID;
            this.authenticated = authenticated;
        }

        @Override
        public String getName() {
            return name;
        }
        
        /**
         * Returns whether the user was authenticated
         *
         * @return whether the user was authenticated
         */
        public boolean isAuthenticated() {
            return authenticated;
        }

        /**
         * Returns the user's Principal details
         *
         * @return the user's Principal details
         */
        @Override
        public String toString() {
            // For example, "jdoe <id> <directoryURI>", and "null null null"-style output for
            // missing values.
            return name + " " + id + " " + directoryID;
        }
    }
    
    /**
     * A MWS Authentication user
     */
    public static class MwsUser implements Authentication.User {
        /**
         * The logger
         */
        private Logger logger = LoggerFactory.getLogger(getClass());

        /**
         * The user's principal details
         */
        private MwsPrincipal userPrincipal = null;
        
        /**
         * The user identity details
         */
        private MwsUserIdentity userIdentity = null;
        
        /**
         * The authentication type
         */
        private String authType = null;
        
        /**
         * The authenticator that validated this user
         */
        private MwsAuthenticator authenticator = null;

        /**
         * Constructor explicitly accepting attributes and a finalize-mechanism to call when
         * the user logs out
         *
         * @param authInfo the authentication
         * @param authenticator the authenticator that created the user — used to remove
         *      it from its user list during logout
         * @throws PortalException if anything goes wrong
         */
        public MwsUser(IAuthInfo authInfo, MwsAuthenticator authenticator) throws PortalException {
            // Null when built through the single-argument constructor; logout then clears nothing.
            this.authenticator = authenticator;
            authType = authInfo.getAuthType();
            userPrincipal = new MwsPrincipal(
                    authInfo.getUserName(), authInfo.getUserID(),
                    authInfo.getUserDirectoryURI(), authInfo.isAuthenticated());
            // A read-only subject that holds only the principal and no credentials.
            Subject subject =
                    new Subject(
                     true,
                     Collections.singleton(userPrincipal),
                     Collections.emptySet(),
                     Collections.emptySet());
            userIdentity = new MwsUserIdentity(subject, userPrincipal, this);
        }

        /**
         * Constructor explicitly accepting attributes for the user
         *
         * @param authInfo the authentication
         * @throws PortalException if anything goes wrong
         */
        public MwsUser(IAuthInfo authInfo) throws PortalException {
            this(authInfo, null);
        }
        
        @Override
        public Authentication logout(ServletRequest request) {
            // Without an authenticator, logout leaves the principal and identity untouched and
            // only reports UNAUTHENTICATED.
            if(authenticator != null) {
                synchronized (authenticator) {
                    // the principal is already cleared if the user was logged out before
                    if(userPrincipal != null) {
                        authenticator.users.remove(userPrincipal.id);
                    }
                    if(request != null) {
                        request.removeAttribute("authInfo");
                    }
                    userPrincipal = null;
                    // Replaced by an identity with no subject or principal that is still bound to
                    // this user. After logout, role checks fail except for "Everyone" and "*".
                    userIdentity = new MwsUserIdentity(null, null, this);
                }
            }

            return Authentication.NonAuthenticated.UNAUTHENTICATED;
        }

        @Override
        public String getAuthMethod() {
            return authType;
        }

        @Override
        public UserIdentity getUserIdentity() {
            return userIdentity;
        }

        @Override
        public boolean isUserInRole(UserIdentity.Scope scope, String role)  {
            // speed up performance by detecting common role
            if("Everyone".equals(role) || "*".equals(role)) {
                return true;
            }
            // guard against logged out situation
            else if(userPrincipal == null) {
                return false;
            }

            // try to resolve roleURI using the MWS roles mechanism
            // TODO: query PortalSystem for FUNC priv instead of doing a plain URI acquire
            try {
                // A role that resolves to a functional privilege is answered by the access check
                // alone. Any other URI falls through to the directory lookup.
                IURI funcPrivURI = PortalSystem.getPortalSystem().acquireURI(role);
                if(funcPrivURI instanceof IThingID) {
                    IThingID funcPrivID = (IThingID)funcPrivURI;
                    // functional privilege type
                    if(funcPrivID.getTypeID() == 1) {
                        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                        IAccessMechanics accessMech = (IAccessMechanics)mm.getMechanics(funcPrivID);
                        // explicitly check against view permission
                        return accessMech.getAccessEx(funcPrivID, userPrincipal.id).hasRight(0);                        
                    }
                }
            } catch (PortalException e1) {
                logger.warn(e1.getMessage(), e1);
                // no sense trying with directory if there were any problems doing so
                return false;
            }

            // try to resolve roleURI using the MWS directory mechanism
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            IRoleSystem roleSystem = dirSystem.getRoleSystem();

            // Stays false when the role is unknown, has no provider, or the lookup fails.
            boolean isUserInRole = false;
            try {
                IDirRole dirRole = roleSystem.lookupRoleByID(role);
                if (dirRole != null) {
                    IRoleProvider provider = 
                        roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
                    if (provider != null) {
                        isUserInRole = provider.isMemberOfRole(userPrincipal.directoryID, dirRole);
                    }
                }
            } catch (PortalException e) {
                logger.warn(e.getMessage(), e);
            }

            return isUserInRole;
        }

        @Override
        public void logout() {
            logout(null);
        }

    }

    /**
     * The MWS specific version of the Jetty UserIdentity
     * 
     * @see org.eclipse.jetty.security.DefaultUserIdentity
     */
    public static class MwsUserIdentity implements UserIdentity
    {
        /**
         * The user to check roles against
         */
        private MwsUser _mwsUser;
        
        /**
         * The JAAS subject
         */
        private Subject _subject;
        
        /**
         * The principal
         */
        private final Principal _userPrincipal;

        /**
         * Creates a new user identity
         * 
         * @param subject the JAAS subject
         * @param userPrincipal the principal
         * @param mwsUser the MWS user
         */
        public MwsUserIdentity(Subject subject, Principal userPrincipal, MwsUser mwsUser)
        {
            _subject = subject;
            _userPrincipal = userPrincipal;
            _mwsUser = mwsUser;
        }

        /**
         * @see org.eclipse.jetty.server.UserIdentity#getSubject()
         * @return Subject
         */
        public Subject getSubject()
        {
            return _subject;
        }

        /**
         * @see org.eclipse.jetty.server.UserIdentity#getUserPrincipal()
         * @return Principal
         */
        public Principal getUserPrincipal()
        {
            return _userPrincipal;
        }

        /**
         * @see org.eclipse.jetty.server.UserIdentity#isUserInRole(java.lang.String, org.eclipse.jetty.server.UserIdentity.Scope)
         * @param role the role
         * @param scope the scope
         * @return whether user is in role
         */
        public boolean isUserInRole(String role, UserIdentity.Scope scope)
        {
            // translate role via role-ref
            if(scope != null && scope.getRoleRefMap() != null) {
                // A role missing from the role-ref map keeps its own name.
                role = scope.getRoleRefMap().getOrDefault(role, role);
            }
            
            // check if user is part of role
            return _mwsUser.isUserInRole(scope, role);
        }

        /**
         * Return a string representation of this object.
         * @see java.lang.Object#toString()
         * @return the string form
         */
        public String toString()
        {
            return MwsUserIdentity.class.getSimpleName() + "('" + _userPrincipal + "')";
        }
    }
}
