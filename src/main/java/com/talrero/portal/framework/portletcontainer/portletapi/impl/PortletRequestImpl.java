package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletWindow;
import com.talrero.portal.framework.portletcontainer.impl.PortletContainer;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.CustomPortletModeType;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.PortletModeType;
import com.talrero.portal.schema.portletapp.PortletNameType;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.RoleLinkType;
import com.talrero.portal.schema.portletapp.SecurityConstraintType;
import com.talrero.portal.schema.portletapp.SecurityRoleRefType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.schema.portletapp.UserAttributeType;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.portlet.PortalContext;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: PortletRequestImpl<br></p>
 *
 * <p>Description:
 * The portlet container includes an implementation of the PortletRequest
 * interface. This implementation will be passed to the portlets
 * <code>processRender()</code> or the <code>processAction()</code> method.<br>
 * It holds the portlet relevant data.
 * </p>
 */
public class PortletRequestImpl extends HttpServletRequestWrapper implements PortletRequest {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Saves the current PortletContainer object. The object is needed to retrieve
	 * different configuration data where the Portlet Container is needed.
	 */
	protected PortletContainer m_portletContainer = null;
	
    /**
     * This variable holds the Session object containing the attributes
     */
    private PortletSessionImpl m_session;

	/**
	 * This portlet type is necessary for providing the list of supported contents
	 * The list can be retrieved in <code>getResponseContentTypes</code>
	 */
    private PortletType m_portletType;

	/**
	 * This variable stores the portlet request data, providing the necessary portlet
	 * request information such as portlet action.
	 */
    private IPortletRequestData m_portletRequestData;

    /**
     * This is a reference to the current portlet window (internal one).
     */
    private IPortletWindow m_portletWindow;

	/**
	 * This variable holds the portal context, providing properties which are not
     * changing with invocation, like supported window states.
	 */
    private PortalContext m_portalContext;

    /**
     * Saves the security constraints to this portlet
     */
    private List<SecurityConstraintType> m_securityContraints;

    /**
     * saves the list of custom window states
     */
    protected List<CustomWindowStateType> m_customWindowStates;

    /**
     * saves the list of the supported contents
     * @see getResponseContentType
     */
    private Collection<String> m_supportedContents;

    /**
     * This method is used by the subclasses to check if the argument is a system
     * parameter.
     * 
     * @param paramName The name of the parameter to check.
     * @return *true* if this is a system parameter, *false* otherwise.
     */
    protected boolean isSystemParameter(String paramName) {
        // Parameters with the "wmp_" prefix, and the names method, layout and shell, are reserved
        // for the portal.
        return paramName != null && (paramName.startsWith("wmp_") || paramName.equals("method") ||
                paramName.equals("layout") || paramName.equals("shell"));
    }

    /**
     * Constructs a new PortletRequestImpl with the httpServletRequest as its
     * parent request. After construction the <code>init()</code> method has to
     * be called once to store the required portlet relevant data.
     */
    public PortletRequestImpl(HttpServletRequest httpServletRequest) {
        super(httpServletRequest);
		// The container is looked up at construction; a request built outside a running portal
		// system fails here.
		IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
        m_portletContainer = (PortletContainer) webApplication.getPortletContainer();
    }

    /**
     * Initializes the PortletRequestImpl.
     * @param httpServletRequest The servlet request.
     * @param portalContext The portal context.
     * @param portletContext The portlet context.
     * @param session The current session.
     * @param portletType The current portlet type.
     * @param portletRequestData The current portlet request data.
     * @param portletWindow The current portlet window.
	 * @param securityConstraints The current security constraints.
     * @param userAttribute The list of the userAttributes.
     * @param customPortletModes The list ofthe CustomPortletModeType.
     * @param customWindowStates The list of the CustomWindowStateType.
     * @param userRoles The list of the user roles
     * @param supportedContents The list of the supported mime types.
     */
    public void init(HttpServletRequest httpServletRequest,
					 PortalContext portalContext,
					 PortletContext portletContext,
					 PortletSessionImpl session,
					 PortletType portletType,
					 IPortletRequestData portletRequestData,
					 IPortletWindow portletWindow,
					 List<SecurityConstraintType> securityConstraints,
					 List<UserAttributeType> userAttribute,
					 List<CustomPortletModeType> customPortletModes,
					 List<CustomWindowStateType> customWindowStates,
					 Collection<String> userRoles,
					 Collection<String> supportedContents) {
		// portletContext, userAttribute, customPortletModes and userRoles are not currently used
    	super.setRequest(httpServletRequest);

    	// Must run before the no-argument init() so that subclass hooks see every field already
    	// populated.
    	m_portalContext = portalContext;
    	m_session = session;
    	m_portletType = portletType;
    	m_portletRequestData = portletRequestData;
    	m_portletWindow = portletWindow;
    	m_securityContraints = securityConstraints;
    	m_customWindowStates = customWindowStates;
    	m_supportedContents = supportedContents;

		init();
	}

	/**
	 * Initializes the PortletRequestImpl with the servlet request, the portal context,
	 * the session and the portlet type only.
     * @param httpServletRequest The servlet request.
     * @param portalContext The portal context.
     * @param portletContext The portlet context.
     * @param session The current session.
     * @param portletType The current portlet type.
	 */
	public void init(HttpServletRequest httpServletRequest,
					 PortalContext portalContext,
					 PortletContext portletContext,
					 PortletSessionImpl session,
					 PortletType portletType) {
        // This shorter form leaves request data, window, constraints and supported contents unset;
        // methods that use them will throw NullPointerException.
        super.setRequest(httpServletRequest);

    	m_portalContext = portalContext;
    	m_session = session;
    	m_portletType = portletType;
    }

    public void release() {
        // The wrapped request is dropped so this object keeps no reference to a finished servlet
        // request.
        super.setRequest(null);
    }

	 /**
	  * Performs additional initialization on the request, before it will be passed to the
	  * portlet.
	  * The standard implementation does nothing. It is meant for adding custom
	  * initialization code in derrived classes.
	  */
	 public void init() {
	 }

    /**
     * Will return the Portlet specific request data. This can be WindowState, PortletMode,
     * and the ContentType.
     * @return request data - The Portlet specific request data for the Portlet.
     */
    public IPortletRequestData getPortletRequestData() {
        return m_portletRequestData;
    }

    /**
     * Returns a boolean indicating whether the specified window state is
     * allowed for this portlet in this request.
     *
     * @param windowState the window state
     * @return <code>true</code> if the specified window state is allowed for
     * this portlet in this request, <code>false</code> otherwise
     */
    public boolean isWindowStateAllowed(WindowState windowState) {
        Enumeration<?> e = m_portalContext.getSupportedWindowStates();
        while (e.hasMoreElements()) {
        	WindowState supportedWindowState = (WindowState) e.nextElement();
			if (supportedWindowState.equals(windowState)) {
				return true;
			}
        }
        return false;
    }

    /**
     * Returns a boolean indicating whether the specified portlet mode is
     * allowed for this portlet in this request.
     *
     * @param portletMode the portlet mode
     * @return <code>true</code> if the specified portlet mode is allowed for
     * this portlet in this request, <code>false</code> otherwise
     */
    public boolean isPortletModeAllowed(PortletMode portletMode) {
    	Enumeration<?> e = m_portalContext.getSupportedPortletModes();
    	while (e.hasMoreElements()) {
    		PortletMode supportedPortletMode = (PortletMode)e.nextElement();
			// Modes are matched case-insensitively on their string form, so "VIEW" and "view" are
			// equal.
			if (supportedPortletMode.toString()
							.toLowerCase()
							.equals(portletMode.toString()
										.toLowerCase())) {
				return true;
			}
    	}
    	return false;
    }

    /**
     * Returns the portlet config of the current portlet window.
     *
     * @return the portlet config, or <code>null</code> if it cannot be determined
     */
    public PortletConfig getPortletConfig() {
    	// provide the portlet config for the given portlet window
        try {
			// Any failure, including a missing window or application, is logged and reported as
			// null rather than thrown.
			IPortletApplication portletApplication = (IPortletApplication)m_portletContainer.getComponent(m_portletWindow.getPortletAppName());
		    return portletApplication.getPortletConfig(m_portletWindow.getPortletName());
		} catch (Exception e) {
		    logger.error(e.getMessage(), e);
			return null;
		}
    }

    /**
     * Return the portlet mode
     *
     * @return the portlet mode for this request
     * @see javax.portlet.PortletMode
     */
    public PortletMode getPortletMode() {
        return m_portletRequestData.getPortletMode();
    }

    /**
     * Return the window state for this request
     *
     * @return the window state for this request
     * @see javax.portlet.WindowState
     */
    public WindowState getWindowState() {
        return m_portletRequestData.getWindowState();
    }

	/**
	 * Returns the preferences object associated with the request
	 * @return the preferences of the current portlet window
	 */
    public PortletPreferences	getPreferences() {
        return m_portletWindow.getPortletPrefs();
    }

    /**
     * Returns the current session associated with this request or, if the request does not have a session,
     * creates one.
     *
     * @return the session associated with this request
     * @see getPortletSession(boolean)
     * @see javax.portlet.PortletSession
     */
    public PortletSession getPortletSession() {
        return getPortletSession(true);
    }

    /**
     * Returns the current portlet session associated with this request or, if if there is no current session and
     * <code>create</code> is true, returns a new session.
     *
     * <p>If <code>create</code> is <code>false</code> and the request has no valid portlet session,
     * this method returns <code>null</code>.
     *
     * <p>To make sure the session is properly maintained,
     * the portlet must call this method before the response is
     * committed.
     *
     * @param create <code>true</code> to create a new session for this request if necessary; <code>false</code> to return null if there's no current session
     *
     * @return the session associated with this request or <code>null</code> if <code>create</code> is <code>false</code> and the request has no valid portlet session.
     *
     * @see javax.portlet.PortletSession
     */
    public PortletSession getPortletSession(boolean create) {
        if (create) {
			// An existing valid portlet session is reused; otherwise the same wrapper is re-bound
			// to the HTTP session, creating one if needed.
			if (m_session.isSessionValid()) {
				return m_session;
			}
			m_session.setSession(((HttpServletRequest)super.getRequest()).getSession());
			return m_session;
		}
		// if create is false return null if the session is invalidated

		HttpSession tmpSession = ((HttpServletRequest)super.getRequest()).getSession(false);
		if (tmpSession == null) {
			return null;
		}

        // getLastAccessedTime throws IllegalStateException on an invalidated session, so the call
        // serves as a validity probe.
        try {
            // this force the session invalidation.
            tmpSession.getLastAccessedTime();
        }
        catch(IllegalStateException e) {
            return null;
        }
        return m_session;
    }

    /**
     * A request whose session has been invalidated reports the ID as invalid, even if the
     * container would still accept it.
     */
    @Override
    public boolean isRequestedSessionIdValid() {
        // Check both the HttpSession and the HttpServletRequest.
        // this force the session invalidation.
        try {
            ((HttpServletRequest)super.getRequest()).getSession().getLastAccessedTime();
        }
        catch(IllegalStateException e) {
            return false;
        }

        return ((HttpServletRequest)super.getRequest()).isRequestedSessionIdValid();
    }

    /**
     * Return a portal property associated with this request. This can either be a information regarding
     * the HTML header information send with the user request, or some static portal information.
     *
     * @see PortalContext
     * @param name of the portal property
     * @return the portal property
     */
    public String getProperty(String name) {
        // HTTP headers take priority over portal context properties that have the same name.
        String header =((HttpServletRequest)super.getRequest()).getHeader(name);
        if (header != null) {
			return header;
		} else {
			return m_portalContext.getProperty(name);
		}
    }

    /**
     * Returns all the values associated with the specified HTTP header property
     * as a Enumeration of String objects.
     * @param name - a String specifying the property name
     * @return a list of values of the string data type as an Enumeration of String objects
     */
    public Enumeration<String> getProperties(String name) {
        // Do we have a corresponding HTTP header?
        return ((HttpServletRequest)super.getRequest()).getHeaders(name);
    }

    /**
     * Returns an Enumeration, which contains all the header and property names sent with the request.
     * @return list of all names as Enumeration of String objects
     */
    public Enumeration<String> getPropertyNames() {
        // The HTTP header should be taken into account
        Enumeration<String> headerNames = ((HttpServletRequest)super.getRequest()).getHeaderNames();
        Enumeration<?> portalPropertyNames = m_portalContext.getPropertyNames();
        Collection<String> global = new ArrayList<String>();
        while (portalPropertyNames.hasMoreElements()) {
            String s = (String)portalPropertyNames.nextElement();
            global.add(s);
        }
        while (headerNames.hasMoreElements()) {
            String s = headerNames.nextElement();
            global.add(s);
        }
        // Portal property names come before header names; a name that occurs in both appears
        // twice.
        return Collections.enumeration(global);
    }

    /**
     * Get the PortalContext related to this request.
     *
     * @return portal context implementing the PortalContext interface
     * @see javax.portlet.PortalContext
     */
    public PortalContext getPortalContext() {
        return m_portalContext;
    }

    /**
     * This method returns the content type which can be used to send a successfull response
     * back to the portlet container. If no content type can be determined the content type
     * "text/html" is assumed.
     * A successfull response is here indicated, that the correct portlet mode and type is
     * supported.
     *
     * @return content type - The content type as mime type as string.
     */
    public String getResponseContentType() {
        // Returns the first declared mime type that equals the requested content type and lists
        // the current mode. Wildcards are not matched.
        String mimeType;
        List<SupportsType> l = m_portletType.getSupports();
    	for (int i = 0; i < l.size(); i++) {
    		SupportsType supportsType = l.get(i);
            mimeType = supportsType.getMimeType().getValue();
            if (mimeType.equals(m_portletRequestData.getContentType())) {
                //TODO: what to do with a mix between exact mime Type
                //and WildCard mime type like text/*
                List<PortletModeType> portletModes = supportsType.getPortletModes();
                Iterator<PortletModeType> iter = portletModes.iterator();
                while (iter.hasNext()) {
                    PortletModeType element = iter.next();
                    if (element.getValue().equals(m_portletRequestData.getPortletMode().toString()))
                        return mimeType;
                }
            }
        }
        // return default content type
    	return "text/html";
    }

    /**
     * This method returns an enumeration of all possible response content
     * types. The enumeration always contains at least the response content type.
     *
     * @return java.util.Enumeration response content type
     */
    public Enumeration<String> getResponseContentTypes() {
        Collection<String> c = new ArrayList<String>();
        c.add(getResponseContentType());

        for (Iterator<String> iter = m_supportedContents.iterator(); iter.hasNext();) {
            String element = iter.next();
            List<SupportsType> l = m_portletType.getSupports();
        	for (int i = 0; i < l.size(); i++) {
        		SupportsType supportsType = l.get(i);
                String mimeType = supportsType.getMimeType().getValue();
                // The requested content type is skipped here because it was already added first,
                // which avoids a duplicate entry in the common case.
                if (element.equals(mimeType) && !element.equals(m_portletRequestData.getContentType())) {
                    List<PortletModeType> portletModes = supportsType.getPortletModes();
                    Iterator<PortletModeType> iter2 = portletModes.iterator();
                    PortletModeType element2;
                    while (iter2.hasNext()) {
                        element2 = iter2.next();
                        if (element2.getValue().equals(m_portletRequestData.getPortletMode().toString())) {
                            c.add(mimeType);
                            break;
                        }
                    }
                }
            }
        }

        return Collections.enumeration(c);
    }

    public boolean isUserInRole(String role) {
   		// A role-ref whose role name matches, ignoring case, maps the requested name to its
   		// role-link. The first non-empty link wins.
   		List<SecurityRoleRefType> list = getPortletType().getSecurityRoleReves();
   		if (list != null) {
	   		for (Iterator<SecurityRoleRefType> it = list.iterator(); it.hasNext(); ) {
    			SecurityRoleRefType roleRef = it.next();

                // TODO must roleName be case sensitive?
    			if (roleRef.getRoleName().equalsIgnoreCase(role)) {
    				RoleLinkType roleLink = roleRef.getRoleLink();
    				if (roleLink != null) {
	    				String roleRefName = roleLink.getValue();
						if (!StringTools.isEmpty(roleRefName)) {
			   				role = roleRefName;
			   				break;
						}
    				}
    			}
	   		}
   		}

		try {
            IContext context = ContextFactory.acquireContext(true);
            IURI funcPrivURI = PortalSystem.getPortalSystem().acquireURI(role);
            // When the role name resolves to a functional-privilege ID, access rights decide the
            // answer and directory roles are never consulted.
            if (funcPrivURI instanceof IThingID) {
                IThingID funcPrivID = (IThingID)funcPrivURI;
                // type id 1 denotes a functional privilege; right 0 is the access check
                if (funcPrivID.getTypeID() == 1) {
                    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                    IAccessMechanics accessMech = (IAccessMechanics)mm.getMechanics(funcPrivID);
                    return accessMech.getAccessEx(funcPrivID, context.getUserID())
                                     .hasRight(0);

                }
            }

			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IRoleSystem roleSystem = dirSystem.getRoleSystem();
        	IDirRole dirRole = roleSystem.lookupRoleByID(role);
			if (dirRole == null) {
				logger.warn("Role does not exist: " + role);
				// a role that does not exist yields false
	        	return false;
			}

			// Membership is resolved by the role's own provider, using the user's directory URI.
			IRoleProvider provider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
			return provider.isMemberOfRole(context.getUserDirectoryURI(), dirRole);
		}
		catch (PortalException e) {
		    logger.warn(e.getMessage(), e);
			return false;
		}
    }

    @Override
    public String getRemoteUser() {
        try {
            IContext context = ContextFactory.acquireContext(false);
            // With no authenticated context there is no remote user, and getUserPrincipal
            // then also returns null.
            if (context == null || !context.isAuthenticated())
                // logon is probably in progress
                return null;
            return context.getUserName();
        }
        catch (PortalException e) {
            return null;
        }
    }

    @Override
    public Principal getUserPrincipal() {
        // Null is returned when no user is authenticated; otherwise the principal's name is read
        // again on each call, so it follows later logins or logouts.
        if (getRemoteUser() == null) {
            return null;
        }
        return new Principal() {
            @Override
            public String getName() {
                return getRemoteUser();
            }
        };
    }

    /**
     * This method returns the portlet type of the portlet this request is received for.
     * @return <code>PortletType</code> current portlet type
     */
    public PortletType getPortletType() {
        return m_portletType;
    }

    /**
     * This method returns the portlet window of the portlet this request is received for.
     * @return <code>IPortletWindow</code> current portlet window
     */
    public IPortletWindow getPortletWindow() {
        return m_portletWindow;
    }

    /**
     * This method checks if the given portlet name is in the security constraint list.
     * @param portletName of the checked portlet
     * @return 'true' if the portlet is in list, otherwise false
     */
    public boolean needsSecurityContraints(String portletName) {
		for (Iterator<?> iterator = m_securityContraints.iterator(); iterator.hasNext();) {
			SecurityConstraintType securityConstraint = (SecurityConstraintType) iterator.next();
			List<PortletNameType> l = securityConstraint.getPortletCollection().getPortletNames();
			for (Iterator<PortletNameType> iterator2 = l.iterator(); iterator2.hasNext();) {
				PortletNameType portletN = iterator2.next();
				if (portletN.getValue().equals(portletName)) {
					return true;
				}
			}


		}
		return false;
	}

	/**
	 * Return the authentication scheme used in this request.
	 */
	@Override
	public String	getAuthType() {
		String type = super.getAuthType();
		// Known scheme names are returned unchanged and any other value is passed through, so the
		// result always equals super.getAuthType().
		if ("BASIC".equals(type)) {
			return "BASIC";
		} else if ("DIGEST".equals(type)) {
			return "DIGEST";
		} else if ("CLIENT_CERT".equals(type)) {
			return "CLIENT_CERT";
		} else if ("FORM".equals(type)) {
			return "FORM";
		} else {
			return type;
		}
	}

	@Override
	public Object	getAttribute(String name) {
		if (name == null) {
            // A null name throws IllegalStateException instead of being passed on to the wrapped
            // request.
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true)); //$NON-NLS-1$
        }
        return super.getAttribute(name);
	}

	@Override
	public void	setAttribute(String name, Object value) {
		if (name == null) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true)); //$NON-NLS-1$
        }
        // Setting a null value removes the attribute, which matches the servlet API convention.
        if (value == null) {
			super.removeAttribute(name);
		} else {
			super.setAttribute(name, value);
		}
	}

	@Override
	public void	removeAttribute(String name) {
		if (name == null) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true)); //$NON-NLS-1$
        }
        super.removeAttribute(name);
	}

	/**
	 * Returns the context path of the portlet application.
	 * @see javax.servlet.http.HttpServletRequest#getContextPath()
	 */
	@Override
	public String	getContextPath() {
		// The context path is always "/" followed by the portlet application name, whatever the
		// underlying servlet context is.
		return "/" + m_portletWindow.getPortletAppName();
	}

	/**
	 *
	 * @see javax.servlet.http.HttpServletRequestWrapper#getLocale()
	 */
	@Override
	public Locale	getLocale() {
		// get the locale from the portal context, if any
		Locale locale = m_portletRequestData.getContext().getLocale();
        // The portal context locale takes priority; the browser's request locale is only the
        // fallback.
        if (locale != null) {
			return locale;
		} else {
			return super.getLocale();
		}
	}
}
