package com.talrero.portal.bizPolicy;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.Map;

/**
 * General information about the current session: principal, traits,
 * scoped attributes and locale.
 **/
public interface IContext extends IPrincipalData, IURI, ILocaleInfo {


    /**
     * Name, lookup id and default implementation class under which the context service is
     * registered.
     */
    public static final String SERVICE_NAME = "context";
    public static final String ID = IContext.class.getName();
    public static final String DEFAULT_CLASS = "com.talrero.portal.bizPolicy.impl.Context";


    /**
     * Scope codes accepted by the attribute methods below; request is narrowest, session outlives
     * single requests.
     */
    public static final int SCOPE_REQUEST     = 0;
    public static final int SCOPE_SESSION     = 1;
    /**
     * Application scope is deprecated, so new code should stick to request or session scope.
     */
    @Deprecated public static final int SCOPE_APPLICATION = 2;

    public boolean isValid();
    public IContextProvider getContextProvider();

    public void initialize(IPrincipalData principal);

    // traits
    public ITraits getTraits();
    /**
     * Traits select which behaviours (access, workflow, events and so on) apply to commands run in
     * this context.
     */
    public void setTraits(ITraits traits);

    // request, session or application scope attributes
    public void setAttribute(Object key, Object value, int scope);
    /**
     * Every entry of the map is written into the same single scope.
     */
    public void setAttributes(Map<? extends Object, ? extends Object> values, int scope);
    public Object getAttribute(Object key, int scope);
    public void removeAttribute(Object key, int scope);
    public void clearAttributes(int scope);
    public Map<Object, Object> getAttributes(int scope);

    /**
     * Result returned by the last invoked command.
     **/
    public Object getCommandResult();
    /**
     * Overwritten by each command, so it holds only the most recent result.
     */
    public void setCommandResult(Object v);

    /**
     * The resource the current command works on.
     */
    public IURI getCurrentResource();
    public void setCurrentResource(IURI v);
    public String getCurrentResourceType();
    public void setCurrentResourceType(String v);

    @Deprecated
    public void startTracking();
    @Deprecated
    public void stopTracking();
    @Deprecated
    public IContextState getTrackedState();

    /**
     * System contexts are distinct from user sessions; callers use this flag to tell them apart.
     */
    public boolean isSystemContext();
    public void setSystemContext(boolean systemContext);

    /**
     * Checks if the current user may impersonate the given user.
     * @param userId
     */
    public boolean canImpersonate(IThingID userId);

    /**
     * Changes the identity of the current context for purposes of authorization.
     *
     * @param userId
     * @param asIfAdmin
     * @throws PortalException
     */
    public void impersonate(IThingID userId, boolean asIfAdmin) throws PortalException;

    /**
     * Provides access to the unaltered user information for the session.
     */
    public IPrincipalData getInternalPrincipalData();

    /**
     * One-way flag: there is a setter to mark the page start as rendered but none to reset it.
     */
    boolean hasRenderedPageStart();
    void setRenderedPageStart();

    /**
     * setting informational message of any level (info, warning or error)
     * @param severityLevel
     * @param message
     */
    public void setInformationalMessage(int severityLevel, String message);

    /**
     * retrieving informational message
     * @return an informational message of any level (info, warning or error)
     */
    public IInformationalMessage getMessage();

    /**
     * clearing informational message
     */
    public void clearMessage();

    /**
     * tells whether informational message was set or not
     * @return <code>true</code> if message object is available
     * <br><code>false</code> otherwise
     */
    public boolean hasMessage();

}
