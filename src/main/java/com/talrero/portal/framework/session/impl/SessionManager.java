/*
 * Decides, for each HTTP request, whether the session is already authenticated, should become a
 * guest session, or must be run through a chain of named session handlers. Handlers and hooks
 * arrive either through dynamic OSGi references or through initComponent from the Manager base,
 * and are sorted into role fields by component name. handleSession runs hooks first, then the
 * authenticated-session check, then authentication through the auth manager: anonymous results go
 * to setGuestSession, others loop through validate, initialize and login-script handlers before
 * SSO and the logged-in handler. The guest template map and auth info are built from the first
 * guest session and then copied into every later one, and the key list filled in postInitialize
 * decides which attributes are captured.
 */
package com.talrero.portal.framework.session.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IAuthManager;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.ISessionManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.auth.IAuthLoggedInHandler;
import com.talrero.portal.framework.impl.Manager;
import com.talrero.portal.framework.session.ISessionHandler;
import com.talrero.portal.framework.session.ISessionHook;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingState;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingListener;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Published as both the session manager and a component provider; guestSessionLength here is the
 * property init reads, in seconds.
 */
@Component(
        service = {ISessionManager.class, IComponentProvider.class},
        property = { 
                "name:String=sessionManager", 
                "configFile:String=config:/session.xml",
                "guestSessionLength:Integer=180"
        },
        immediate = true
)
public class SessionManager extends Manager implements ISessionManager {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private final static String PROPERTY_GUEST_SESSION_LENGTH =  "guestSessionLength";
    private final static int PROPERTY_GUEST_SESSION_LENGTH_DEFAULT = 180;
    // Session attribute holding the session's own max inactive interval, saved before the guest
    // length replaces it; its presence also shows the guest length was already applied to that
    // session.
    private final static String SAVED_MAX_INTERVAL_TIME_KEY = "smit";

    // Role fields filled by component name, either from bindSessionHandler or initComponent;
    // handleSession picks the next one from each handler's return code, and a null field counts as
    // a complete response there.
    protected ISessionHandler m_initializeHandler;
    protected ISessionHandler m_validateHandler;
    protected ISessionHandler m_invalidateHandler;
    protected ISessionHandler m_loginScriptHandler;
    protected ISessionHandler m_ssoHandler;
    protected IAuthManager m_authManager;

    // Hooks run in the order they were added; the first returning a complete response ends
    // handleSession.
    protected List<ISessionHook> m_sessionHooks = new ArrayList<>();

    // Null until the first guest request; after that it is the attribute template shared by every
    // later guest session.
    protected Map<String, Object> m_guestSessionMap;
    protected IAuthInfo m_guestAuthInfo;

    // Attribute names that setGuestSession may copy into the guest template; filled in
    // postInitialize and checked with a linear scan.
    protected List<String> m_morphedSessionPersistentKeys = new ArrayList<>();

    // Seconds applied to guest sessions; set in init, falling back to 180.
    private int guestMaxInactiveInterval;

    public SessionManager() {
        super();
        initComponentsMap();
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
    protected void bindSessionHandler(final ISessionHandler handler, final Map<String, Object> config) {
        // A null key means the handler is neither stored nor given a role.
        final String componentName = ComponentUtil.constructComponentKey(config);

        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound ISessionHandler: {}", componentName); //$NON-NLS-1$
        }

        // Disabled or unnamed handlers are skipped; a name that matches none of the five roles is
        // still registered in m_components but is never called by handleSession.
        if ( componentName != null && this.isComponentEnabled(componentName) ) {
            handler.setComponentProvider(this);
            this.m_components.put(componentName,  handler);

            if ("initialize".equals(componentName)) { //$NON-NLS-1$
                this.m_initializeHandler = handler;
            }

            if ("validate".equals(componentName)) { //$NON-NLS-1$
                this.m_validateHandler = handler;
            }

            if ("invalidate".equals(componentName)) { //$NON-NLS-1$
                this.m_invalidateHandler = handler;
            }

            if ("login".equals(componentName)) { //$NON-NLS-1$
                this.m_loginScriptHandler = handler;
            }

            if ("setSSO".equals(componentName)) { //$NON-NLS-1$
                this.m_ssoHandler = handler;
            }
        }
    }

    protected void unbindSessionHandler(final ISessionHandler handler, final Map<String, Object> config) {
        final String componentName = ComponentUtil.constructComponentKey(config);

        if ( logger.isTraceEnabled() ) {
            logger.trace("Unbound ISessionHandler: {}", componentName); //$NON-NLS-1$
        }

        // Handler fields are cleared only while they still hold the handler being unbound, so a
        // different handler bound under that name stays in place.
        if ("initialize".equals(componentName) && this.m_initializeHandler == handler) { //$NON-NLS-1$
            this.m_initializeHandler = null;
        }
        if ("validate".equals(componentName) && this.m_validateHandler == handler) { //$NON-NLS-1$
            this.m_validateHandler = null;
        }
        if ("invalidate".equals(componentName) && this.m_invalidateHandler == handler) { //$NON-NLS-1$
            this.m_invalidateHandler = null;
        }
        if ("login".equals(componentName) && this.m_loginScriptHandler == handler) { //$NON-NLS-1$
            this.m_loginScriptHandler = null;
        }
        if ("setSSO".equals(componentName) && this.m_ssoHandler == handler) { //$NON-NLS-1$
            this.m_ssoHandler = null;
        }
        if ( m_components != null ) {
            // Two-argument remove drops the entry only while it still maps to this handler.
            this.m_components.remove(componentName, handler);
        }
        // Runs even when bind skipped the handler, so its provider is always cleared.
        handler.setComponentProvider(null);
    }

    @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
    protected void bindSessionHook(final ISessionHook handler, final Map<String, Object> config) {
        final String componentName = ComponentUtil.constructComponentKey(config);

        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound ISessionHook: {}", componentName); //$NON-NLS-1$
        }

        if ( componentName != null && this.isComponentEnabled(componentName) ) {
            handler.setComponentProvider(this);
            this.m_components.put(componentName,  handler);
            // Duplicate binds of one hook would add it twice and run it twice.
            this.m_sessionHooks.add(handler);
        }
    }

    protected void unbindSessionHook(final ISessionHook handler, final Map<String, Object> config) {
        final String componentName = ComponentUtil.constructComponentKey(config);

        if ( logger.isTraceEnabled() ) {
            logger.trace("Unbound ISessionHook: {}", componentName); //$NON-NLS-1$
        }

        if ( m_components != null ) {
            this.m_components.remove(componentName, handler);
        }
        if ( m_sessionHooks != null ) {
            // Removes the first entry equal to the handler.
            this.m_sessionHooks.remove(handler);
        }
        handler.setComponentProvider(null);
    }

    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound IEventContainerSupport"); //$NON-NLS-1$
        }
    }

    @Reference
    protected void bindMetaManager(IMetaManager metaManager) {
        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound IMetaManager"); //$NON-NLS-1$
        }
    }

    @Reference
    protected void bindAuthManager(IAuthManager authManager) {
        // handleSession and isAuthenticatedSession call this manager without a null check, so
        // activation relies on this binding.
        this.m_authManager = authManager;
    }

    // The target filter picks only the storage service registered with metaContext=default.
    @Reference(target = "(metaContext=default)")
    protected void bindDBOStorageService(IDBOStorageService service) {
        if ( logger.isTraceEnabled() ) {
            logger.trace("Bound IDBOStorageService"); //$NON-NLS-1$
        }
    }

    @Override
    @Activate
    protected void activate(final Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public void postInitialize()
    throws InitializationException {
        // Base post-initialization runs before the persistent keys are added; repeated calls add
        // duplicates, which indexOf lookups tolerate.
        super.postInitialize();

        // add session keys which are persistent across session creation
        addMorphedSessionPersistentKey("com.talrero.skilift.login");
        addMorphedSessionPersistentKey("authInfo");
        addMorphedSessionPersistentKey(IContext.ID);
        addMorphedSessionPersistentKey("aSESSION_LISTENER");
    }

    @Override
    public void init(
        IComponentData componentData, String properties)
    throws InitializationException {
        super.init(componentData, properties);

        try {
            //get guest session length
            Object object = componentData.getProperties().get(PROPERTY_GUEST_SESSION_LENGTH);
            if ( object instanceof Integer ) {
                guestMaxInactiveInterval = (Integer) object;
            }
            else if ( object instanceof String ) {
                guestMaxInactiveInterval = StringTools.parseIntDef((String) object, PROPERTY_GUEST_SESSION_LENGTH_DEFAULT);
            }
            else {
                guestMaxInactiveInterval = PROPERTY_GUEST_SESSION_LENGTH_DEFAULT;
            }

        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            guestMaxInactiveInterval = PROPERTY_GUEST_SESSION_LENGTH_DEFAULT; //default to 180 seconds
        }
    }

    @Override
    protected IComponent initComponent(final IComponentData componentData, final String componentProperties) throws PortalException, InitializationException {
        // Components built by the Manager base get the same hook and role assignment as
        // dynamically bound ones.
        final IComponent component = super.initComponent(componentData, componentProperties);

        if (component instanceof ISessionHook) {
            m_sessionHooks.add((ISessionHook) component);
        }

        if (component instanceof ISessionHandler) {
            if ("initialize".equals(component.getComponentName())) { //$NON-NLS-1$
                m_initializeHandler = (ISessionHandler) component;
            }

            if ("validate".equals(component.getComponentName())) { //$NON-NLS-1$
                m_validateHandler = (ISessionHandler) component;
            }

            if ("invalidate".equals(component.getComponentName())) { //$NON-NLS-1$
                m_invalidateHandler = (ISessionHandler) component;
            }

            if ("login".equals(component.getComponentName())) { //$NON-NLS-1$
                m_loginScriptHandler = (ISessionHandler) component;
            }

            if ("setSSO".equals(component.getComponentName())) { //$NON-NLS-1$
                m_ssoHandler = (ISessionHandler) component;
            }
        }

        return component;
    }

    @Override
    protected void shutdownComponent(final IComponent component, final String componentName) {
        // The hook leaves the run list before the base shuts it down, so handleSession stops
        // calling it first.
        if (component instanceof ISessionHook) {
            m_sessionHooks.remove(component);
        }

        super.shutdownComponent(component, componentName);
    }

    /**
     * @see com.talrero.portal.framework.ISessionManager#handleSession(
     *   javax.servlet.http.HttpServletRequest,
     *   javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int handleSession(
        final HttpServletRequest request,
        final HttpServletResponse response)
    throws PortalException {
        // On re-authentication an existing, non-new session's auth info is marked unauthenticated,
        // so isAuthenticatedSession below returns false for it.
        if ( m_authManager.shouldReAuth(request) ) {
            final HttpSession session = request.getSession(false);
            if ( session != null && ! session.isNew() ) {
                final IAuthInfo authInfo = AuthInfo.getAuthInfo(session);
                if ( authInfo != null ) {
                    authInfo.setAuthentication(false);
                }
            }
        }

        for (final ISessionHook validator : m_sessionHooks) {
            try {
                // The perf action always ends in the finally block, even when the hook throws or
                // ends the request early.
                PerfUtil.actionStart(validator.getPerfToken());
                if (validator.handle(request, response) == ISessionHandler.SESSION_RESPONSE_COMPLETE) {
                    return NORMAL_SESSION;
                }
            } finally {
                PerfUtil.actionEnd(validator.getPerfToken());
            }
        }

        int status = 2;

        // An authenticated session skips handler processing entirely.
        if (isAuthenticatedSession(request)) {
            return NORMAL_SESSION;
        }

        // Credentials are resolved fresh for every request that is not already authenticated.
        final IAuthInfo authInfo = m_authManager.handleAuth(request);

        if ( authInfo.isAnonymous()) {
            if (logger.isDebugEnabled()) {
                logger.debug("using guest session"); //$NON-NLS-1$
            }

            return setGuestSession(request, response);
        } else {
            // A missing VALID_IP attribute counts as valid; any value whose string form is not
            // "true" makes it invalid, and it is removed so it cannot affect later processing of
            // this request.
            boolean isValidIP = true;
            if (request.getAttribute("VALID_IP") != null) {
                isValidIP = Boolean.parseBoolean(request.getAttribute("VALID_IP").toString());
            }
            logger.debug("isValidIP : " +isValidIP);
            request.removeAttribute("VALID_IP");
            if (!isValidIP) {
                return 1;
            }
        }

        ISessionHandler handler = m_validateHandler;
        if (logger.isDebugEnabled()) {
            logger.debug("calling session validator"); //$NON-NLS-1$
        }
        // Each pass runs one handler and its return code picks the next; for example validate
        // returning INITIALIZE, initialize returning LOGINSCRIPT and login returning COMPLETE ends
        // in the SSO step.
        boolean done = false;

        while (!done) {
            // With no handler in place the pass behaves as if the handler had returned a complete
            // response.
            int returnCode = ISessionHandler.SESSION_RESPONSE_COMPLETE;

            if (handler != null) {
                try {
                    PerfUtil.actionStart(handler.getPerfToken());
                    returnCode = handler.handle(request, response);
                } catch (final AuthenticationException | UnsupportedOperationException e) {
                    // The failure is recorded in the error manager's exception bean for this
                    // request's context and the request then falls back to a guest session.
                    IWebApplication app = (IWebApplication) getComponentProvider();
                    IErrorManager errMgr = app.getErrorManager();
                    errMgr.getExceptionBean(
                            ContextFactory.acquireContext(request)).setException(e);

                    return setGuestSession(request, response);
                } finally {
                    PerfUtil.actionEnd(handler.getPerfToken());
                }
            }

            // 1: initialize, 2: login script, 10: proceed, 21: return to caller
            switch (returnCode) {
                case ISessionHandler.SESSION_RESPONSE_INITIALIZE:
                    if (logger.isDebugEnabled()) {
                        logger.debug("calling session initializer"); //$NON-NLS-1$
                    }

                    handler = m_initializeHandler;

                    // continue runs the loop again with the new handler; if that role field is
                    // null, the next pass treats it as complete.
                    continue;

                case ISessionHandler.SESSION_RESPONSE_LOGINSCRIPT:
                    if (logger.isDebugEnabled()) {
                        logger.debug("calling session loginscript"); //$NON-NLS-1$
                    }

                    handler = m_loginScriptHandler;

                    continue;

                case ISessionHandler.SESSION_RESPONSE_HANDLE_SYSADMIN:

                    return ISessionHandler.SESSION_RESPONSE_HANDLE_SYSADMIN;

                case ISessionHandler.SESSION_RESPONSE_COMPLETE:
                    // This request attribute is cleared once the handler chain finishes.
                    request.removeAttribute("portal.contextFactory.request");

                    // SSO runs only after a complete response and only for authenticated users.
                    if ( m_ssoHandler != null && authInfo.isAuthenticated() ) {
                        m_ssoHandler.handle(request, response);
                    }

                    done = true;
                    break;

                default :
                    // Any other return code also ends the loop, but skips the SSO step.
                    done = true;
            }
        }

        // getSession() creates a session if none exists.
        final HttpSession session = request.getSession();

        // A volatile session drops its login marker once and the flag is removed, so this happens
        // on a single request only.
        if ("true".equals(session.getAttribute("VolatileSession"))) { //$NON-NLS-1$ //$NON-NLS-2$
            session.removeAttribute("VolatileSession"); //$NON-NLS-1$
            removeLoginKey(request);
        }

        // Clearing the login-session flag lets isAuthenticatedSession return true on later
        // requests.
        authInfo.setIsLoginSession(false);
        removeLoginError(request);

        // SAML SSO service requests carrying a SAML request are let through
        if (request.getRequestURI().equalsIgnoreCase("/SAMLSSOService")
                && !StringTools.isEmpty(request.getParameter("SAMLRequest"))) {
            return NORMAL_SESSION;
        }

        // The auth manager's component for the user's auth type may take over the final status;
        // otherwise NORMAL_SESSION is returned.
        final Object component = m_authManager.getComponent(authInfo.getAuthType());

        if (component instanceof IAuthLoggedInHandler) {
            status = ((IAuthLoggedInHandler)component).handleLoggedIn(request, response);
        } else {
            status = NORMAL_SESSION;
        }

        return status;
    }


    /**
     * @see com.talrero.portal.framework.ISessionManager#removeLoginKey(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void removeLoginKey(HttpServletRequest request) {
        HttpSession session = request.getSession();
        session.removeAttribute("com.talrero.skilift.login");
    }


    /**
     * @see com.talrero.portal.framework.ISessionManager#setLoginKey(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void setLoginKey(HttpServletRequest request) {
        HttpSession session = request.getSession();
        // Only presence matters: isLoginRequest and hasLoginError test for non-null, so the stored
        // Boolean value is not read.
        session.setAttribute("com.talrero.skilift.login", new Boolean(true));
    }


    /**
     * @see com.talrero.portal.framework.ISessionManager#setLoginError(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void setLoginError(HttpServletRequest request) {
        HttpSession session = request.getSession();
        session.setAttribute("com.talrero.skilift.login.error", new Boolean(true));
    }

    /**
     * @see com.talrero.portal.framework.ISessionManager#hasLoginError(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public boolean hasLoginError(HttpServletRequest request) {
        HttpSession session = request.getSession();
        // A non-Boolean value stored under this key would throw ClassCastException here.
        Boolean isLoginError = (Boolean) session.getAttribute("com.talrero.skilift.login.error");
        return isLoginError != null;
    }

    public void removeLoginError(HttpServletRequest request) {
        HttpSession session = request.getSession();
        session.removeAttribute("com.talrero.skilift.login.error");
    }

    public boolean isLoginRequest(HttpServletRequest request) {
        HttpSession session = request.getSession();
        Boolean isLoginRequest = (Boolean) session.getAttribute("com.talrero.skilift.login");
        return isLoginRequest != null;
    }

    public void addMorphedSessionPersistentKey(String key) {
        m_morphedSessionPersistentKeys.add(key);
    }

    public boolean shouldKeyPersistInMorphedSession(String key) {
        // Linear scan of the key list; duplicates do not change the answer.
        return m_morphedSessionPersistentKeys.indexOf(key) == -1 ? false : true;
    }

    // Synchronized so only one thread builds the shared template. The first call runs the
    // validate, initialize and login-script handlers on this session and captures its persistent
    // attributes; later calls copy the template into the current session.
    protected synchronized int setGuestSession(
        HttpServletRequest request, HttpServletResponse response) throws PortalException {
        HttpSession session = request.getSession();
        IAuthInfo authInfo = AuthInfo.getAuthInfo(session);

        if (m_guestSessionMap == null) {
            m_validateHandler.handle(request, response);
            m_initializeHandler.handle(request, response);
            m_loginScriptHandler.handle(request, response);
            authInfo.setIsLoginSession(true);

            m_guestSessionMap = new HashMap<String, Object>();

            Enumeration<String> attributeNames = session.getAttributeNames();

            while (attributeNames.hasMoreElements()) {
                String key = attributeNames.nextElement();

                if (shouldKeyPersistInMorphedSession(key)) {
                    Object value = session.getAttribute(key);

                    // The session's auth info is not stored; instead a new template auth info is
                    // made from the current user's domain, type, name, ID and URI, marked
                    // anonymous, privileged and non-admin.
                    if (value instanceof IAuthInfo) {
                        m_guestAuthInfo = m_authManager.createAuthInfo();

                        String domain = authInfo.getDomain();
                        String authType = authInfo.getAuthType();

                        if (domain != null) {
                            m_guestAuthInfo.setDomain(domain);
                        }

                        if (authType != null) {
                            m_guestAuthInfo.setAuthType(authType);
                        }

                        m_guestAuthInfo.setUserName(authInfo.getUserName());
                        m_guestAuthInfo.setUserID(authInfo.getUserID());
                        m_guestAuthInfo.setUri(authInfo.getUri());
                        m_guestAuthInfo.setIsPrivilegedInfo(true);
                        m_guestAuthInfo.setIsAnonymous(true);
                        m_guestAuthInfo.setIsAdminSession(false);

                        continue;
                    } else if ((value instanceof IContext) || (value instanceof HttpSessionBindingListener)) {
                        continue;
                    } else {
                        try {
                            // If cloning is unsupported the original object is kept and is then
                            // shared by every guest session.
                            value = ObjectUtil.clone(value);
                        } catch (CloneNotSupportedException e) {
                            logger.warn(e.getMessage(), e);
                        }

                        m_guestSessionMap.put(key, value);
                    }
                }
            }
        } else {
            for (Iterator<String> it = m_guestSessionMap.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                Object value = m_guestSessionMap.get(key);
                // Each guest session receives the same template objects; the shown code does not
                // copy them per session.
                session.setAttribute(key, value);
            }

            if (authInfo != null) {
                String sessionID = authInfo.getSessionID();
                String remoteAddr = authInfo.getRemoteAddr();

                // The template overwrites this session's auth info, then the session's own ID and
                // remote address are restored.
                m_guestAuthInfo.copy(authInfo);
                authInfo.setSessionID(sessionID);
                authInfo.setRemoteAddr(remoteAddr);
            }
        }
        //set session length for guest session
        if (session.getAttribute(SAVED_MAX_INTERVAL_TIME_KEY) == null) {
            int currentVal = session.getMaxInactiveInterval();
            session.setAttribute(SAVED_MAX_INTERVAL_TIME_KEY, currentVal);
            session.setMaxInactiveInterval(guestMaxInactiveInterval);
        }
        return GUEST_SESSION;
    }

    protected boolean isAuthenticatedSession(
        HttpServletRequest request)
        throws PortalException {
        // Creates the session if needed, so AuthInfo.getAuthInfo always receives a session.
        HttpSession session = request.getSession(true);
        final IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());

        if (authInfo == null) {
            return false;
        }

        // Volatile sessions and sessions in the middle of a login post always take the full
        // handler path.
        if ("true".equals(session.getAttribute("VolatileSession"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }

        // login post
        if ( authInfo.isLoginSession() ) {
            return false;
        }

        // Guest sessions re-check credentials on every request so a guest who supplies a login is
        // not held on the guest session.
        if (authInfo.isAuthenticated() && (authInfo.isAnonymous() ||
                "anonymous".equalsIgnoreCase(authInfo.getAuthType())) )
        {
            if (logger.isDebugEnabled()) {
                logger.debug("a guest request. checking for new auth credentials...");
            }

            IAuthInfo authData = m_authManager.handleAuth(request);

            if ( ! authData.isAnonymous()) {
                // new credentials were supplied
                return false;
            }

            // a missing or no longer valid user is not authenticated
            IThingID userID = authData.getUserID();
            // A missing user or one whose thing is not in the NORMAL state gets false, which in
            // handleSession leads back to authentication and usually the guest path.
            if ( (userID == null) || (userID.getThing() == null) || (userID.getThing().getState() != IThingState.NORMAL) ) {
                // return false so we do not allow other authentication checks...
                // we'll morph to "guest"
                return false;
            }

            return authData.isAuthenticated();
        }

        final IThingID userID = authInfo.getUserID();

        // The same user-state check applies to non-guest sessions before the stored authenticated
        // flag is trusted.
        if ( (userID == null) || (userID.getThing() == null) || (userID.getThing().getState() != IThingState.NORMAL) ) {
            // return false so we do not allow other authentication checks...
            // we'll morph to "guest"
            return false;
        }

        return authInfo.isAuthenticated();
    }
}
