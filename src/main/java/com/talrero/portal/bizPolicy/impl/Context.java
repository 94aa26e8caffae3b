package com.talrero.portal.bizPolicy.impl;

import com.zallador.g11n.util.iContext;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.IContextState;
import com.talrero.portal.bizPolicy.IInformationalMessage;
import com.talrero.portal.bizPolicy.ILocaleInfo;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.util.obj.impl.LockableHashMap;
import com.talrero.rtl.util.thread.IThreadReference;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A bag of request, session and application scoped attributes together
 * with the identity of the current user.
 * <p>
 * Request attributes are kept per thread; scope 0 is the request scope,
 * scope 1 the session scope and scope 2 the application scope.
 * <p>
 * Context Tracking works as follows:
 * <ul>
 *  <li> call startTracking()
 *  <li> do some work
 *  <li> call getTrackedState()
 *  <li> call stopTracking()
 * </ul>
 *
 * @exclude
 */
public class Context implements IContext, IPooledObject<IContext> {
	private static final long serialVersionUID = 4213867487267732385L;
	private Logger logger = LoggerFactory.getLogger(getClass());
	protected static final String ATTR_COMMAND_RESULT = Context.class.getName() + "-[commandResult]";
	
	/**
	 * Keyed by thread, and each value is that thread's own request map, so request scope is per
	 * context and per thread.
	 */
	protected Map<Object, Object> m_requestAttrs = null;
	protected Map<Object, Object> m_sessionAttrs = null;
	protected ITraits m_traits = null;
    protected boolean m_isSystem = false;
	protected boolean m_isValid = false;
    protected boolean m_trackingNow;
	protected IContextState m_trackingMap = null;
	protected Map<Object, Object> m_trackingSetMap = newMap();
	protected Map<Object, Object> m_trackingGetMap = newMap();
	/**
	 * Parsed from the value of the library-mode system property, which defaults to "false".
	 */
	protected static boolean libraryMode = Boolean.parseBoolean(System.getProperty("com.talrero.library.mode", "false"));

	protected transient IObjectPool<IContext> m_pool = null;
	protected IPrincipalData m_principalData = null;
	protected ILocaleInfo m_localeInfo = null;
	protected IContextProvider m_contextProvider = null;
	protected int m_refCount = 0;
	protected boolean m_isRegisteredWithProvider = false;
	/**
	 * This map is shared by every Context in the JVM and is created on first use by the
	 * synchronized getApplicationAttrs.
	 */
	protected static Map<Object, Object> m_applicationAttrs; //note: lazily initialized; do not access directly

	/**
	 * Create a new IContext object without a context provider.
	 */
	public Context() {
	}

	/**
	 * Create a new IContext object owned by the given <code>IContextProvider</code>.
	 */
	public Context(IContextProvider contextProvider) {
		m_contextProvider = contextProvider;
	}

	public boolean isValid() {
		return m_isValid;
	}

	public IContextProvider getContextProvider() {
		return m_contextProvider;
	}

	/**
	 * Initializes an uninitialized context. If the context has been
	 * initialized before without being released, an error is logged.
	 *
	 * @see #release()
	 * @exclude
	 */	
	public void initialize(IPrincipalData info) {
		m_principalData = info;
		m_isValid = true;
		// The count goes from 0 to 1 on a fresh or released context; any other result means
		// initialize ran again without a matching release. The call still proceeds, and release
		// resets the count to zero.
		if (++m_refCount != 1) {
			logger.error("Someone has initialized this Context twice without releasing it.");
		}
		
		// The locale info is rebuilt on every initialize because release drops it, so locale calls
		// before initialize or after release fail on a null field.
		m_localeInfo = new LocaleInfo(this);
	}

	public ITraits getTraits() {
		return m_traits;
	}

	public void setTraits(ITraits traits) {
		// An immutable Traits is copied into a new Traits, so this context does not share that
		// instance. Any other ITraits, including null, is stored as given.
		if ((traits instanceof Traits) && ((Traits)traits).isImmutable()) {
			m_traits = new Traits(traits.getTraits()); //don't keep a reference to the ITraits if its immutable
		} else {
			m_traits = traits;
		}
	}

	public void setAttributes(Map<? extends Object, ? extends Object> properties, int scope) {
		switch (scope) {
		case 0:
			getRequestAttrs().putAll(properties);
			break;
		case 1:
			getSessionAttrs().putAll(properties);
			break;
		case 2:
			getApplicationAttrs().putAll(properties);
			break;
		default:
			//do nothing
			break;
		}
	}

	public void setAttribute(Object key, Object value, int scope) {
		switch (scope) {
		case 0: {
			getRequestAttrs().put(key, value);
			break;
		} case 1: {
			// Only session-scope writes are recorded while tracking, so getTrackedState can later
			// refresh these keys from their current values.
			if (m_trackingNow) {
				m_trackingSetMap.put(key, key);
			}
			Object res = getSessionAttrs().put(key, value);
			// A second put under "session" that replaces a non-null value is logged as an error,
			// but the new value is still stored.
			if (null != res && "session".equals(key)) {
				logger.error("Someone has placed this Context on multiple HttpSessions");
			}
			break;
		} case 2: {
			getApplicationAttrs().put(key, value);
			break;
		} default: {
			//do nothing
			break;
		}
	}
	}

	public Object getAttribute(Object key, int scope) {
		switch (scope) {
		case 0: {
			return getRequestAttrs().get(key);
		} case 1: {
			// The first read of a key during tracking fixes its trackable value in the get map.
			// Later reads in the same tracking run reuse that value even if the attribute has
			// changed since.
			if (m_trackingNow) {
				// m_trackingMap is only non-null between startTracking and stopTracking, so this
				// relies on m_trackingNow never being true without startTracking.
				m_trackingMap.put(key, getAttributeTrackingValue(key));
			}
			return getSessionAttrs().get(key);
		} case 2: {
			return getApplicationAttrs().get(key);
		} default: {
			return null;
		}
		}
	}

	public void removeAttribute(Object key, int scope) {
		switch (scope) {
		case 0: {
			getRequestAttrs().remove(key);
			break;
		} case 1: {
			getSessionAttrs().remove(key);
			break;
		} case 2: {
			getApplicationAttrs().remove(key);
			break;
		} default: {
			//do nothing
			break;
		}
	}
	}

	public void clearAttributes(int scope) {
		switch (scope) {
		case 0:
			getRequestAttrs().clear();
			// Removes this thread's entry from the outer map as well, so the next request-scope
			// access builds a new empty map for this thread.
			clearThreadAttributes();
			break;
		case 1:
			getSessionAttrs().clear();
			break;
		case 2:
			getApplicationAttrs().clear();
			break;
		default:
			//do nothing
			break;
		}
	}

	public Map<Object, Object> getAttributes(int scope) {
		switch (scope) {
		case 0:
			return getRequestAttrs();
		case 1:
			return getSessionAttrs();
		case 2:
			return getApplicationAttrs();
		default:
			return null;
		}
	}

	/**
	 * Get the Object that is the final result of any command.
	 *
	 * @return Object
	 */
	public Object getCommandResult() {
		return getAttribute(ATTR_COMMAND_RESULT, IContext.SCOPE_REQUEST);
	}

	/**
	 * Set the Object that is the final result of any command.  This replaces
	 * any previously-set Object.
	 *
	 * @param obj The Object to store
	 */
	public void setCommandResult(Object obj) {
		setAttribute(ATTR_COMMAND_RESULT, obj, IContext.SCOPE_REQUEST);
	}

	/**
	 * Returns the current resource, kept as a request attribute.
	 *
	 * @return IURI
	 */
	public IURI getCurrentResource() {
		return (IURI)getAttribute("current.resource", IContext.SCOPE_REQUEST);
	}

	/**
	 * Sets the current resource.
	 *
	 * @param uri The URI of the new current resource
	 */
	public void setCurrentResource(IURI uri) {
		setAttribute("current.resource", uri, IContext.SCOPE_REQUEST);
	}

	/**
	 * Returns the current resource type, kept as a request attribute.
	 *
	 * @return The name of the current resource type.
	 */
	public String getCurrentResourceType() {
		return (String)getAttribute("current.resource.type", IContext.SCOPE_REQUEST);
	}

	/**
	 * Sets the current resource type.
	 *
	 * @param resourceType The name of the new resource type
	 */
	public void setCurrentResourceType(String resourceType) {
		setAttribute("current.resource.type", resourceType, IContext.SCOPE_REQUEST);
	}

	/**
	 * Released resources held by this Context and clears any cached
	 * attribute-value pairs back to their default state. This context will
	 * behave like an uninitialized context after being reset.  This
	 * function should be called on every Context when it is no longer in
	 * use to prevent a resource leak.
	 * 
	 * @see #initialize(IPrincipalData)
	 */
	public void release() {
		// Only the calling thread's request map is cleared before the outer per-thread map is
		// dropped. Entries for other threads are released only through the reference being nulled.
		getRequestAttrs().clear();
		getSessionAttrs().clear();
		m_requestAttrs = null;
		m_sessionAttrs = null;
		m_traits = null;
		m_principalData = null;
		m_localeInfo = null;
		
		m_isValid = false;
		m_isSystem = false;

		// A balanced release brings the count back to 0. Anything else is logged and the count is
		// forced to 0, so the next initialize starts from a clean count.
		if (--m_refCount != 0) {
			logger.error("RefCount for context isn't zero: [" + m_refCount + "].  Someone released this context twice?");
			m_refCount = 0; //make sure this is zero now
		}
	}

	/*
	 * Returns a pool to recycle this object into, or null if it shouldn't
	 * be recycled.
	 */			
	public IObjectPool<IContext> getPool() {
		return m_pool;
	}

	/*
	 * Sets this object's pool.
	 */
	public void setPool(IObjectPool<IContext> pool) {
		m_pool = pool;
	}	

	/**
	 * Get the current user ID, as an <code>IThingID</code>.
	 * Throws a PortalRuntimeException if this has not been initialized.
	 *
	 * @return IThingID
	 */
	public IThingID getUserID() {
		// Every principal getter below needs initialize to have run. The setters make no such
		// check and fail on a null m_principalData after release.
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");
		
		return m_principalData.getUserID();
	}

	/**
	 * Get the current user's root directory.
	 * Throws a PortalRuntimeException if this has not been initialized.
	 *
	 * @return IURI
	 */
	public IURI getUserDirectoryURI() throws PortalException {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");
		
		return m_principalData.getUserDirectoryURI();
	}

	/**
	 * Sets current user ID, as an IThingID.  If this has been registered
	 * with a <code>ContextProvider</code>, then it checks the object back
	 * in with the provider under its old userID and then checks itself out
	 * with the provider under the new user ID.  The locale is reset.
	 *
	 * @param userID The IThingID to switch to
	 */
	public void setUserID(IThingID userID) {
		//tell the provider
		if (m_isRegisteredWithProvider) { ((ContextProvider)m_contextProvider).checkinCallback(this); }
		m_principalData.setUserID(userID); //delegate to IPrincipalData
		if (m_isRegisteredWithProvider) { ((ContextProvider)m_contextProvider).checkoutCallback(this); }
		// The locale is cleared so it can be worked out again for the new user.
		m_localeInfo.setLocale((Locale)null);
	}

	/**
	 * Get the Distinguished Name for the current user
	 *
	 * @return String - Distinguished Name
	 */	
	public String getDN() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");

		return m_principalData.getDN(); //delegate to IPrincipalData
	}

	/**
	 * Get the domain name for the current user
	 *
	 * @return String - domain name
	 */	
	public String getDomain() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");

		return m_principalData.getDomain(); //delegate to IPrincipalData
	}

	/**
	 * Gets the current user's password.  There is no setPassword()
	 * in this class; use setInfo() instead.
	 *
	 * @return String The user's password
	 * @see #setInfo(String,String,String,String)
	 * @deprecated
	 */
	@Deprecated
	public String getPassword() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");

		return m_principalData.getPassword(); //delegate to IPrincipalData
	}

	/**
	 * Gets the URI of the current principal.
	 *
	 * @return String
	 * @see #getUserID()
	 */
	public String getUri() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");

		return m_principalData.getUri(); //delegate to IPrincipalData
	}

	/**
	 * Gets the user name of the current principal.
	 *
	 * @return String
	 * @see #setInfo(String,String,String,String)
	 */
	public String getUserName() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");

		return m_principalData.getUserName(); //delegate to IPrincipalData
	}

	/**
	 * Returns true if the session was authenticated with an account that
	 * had administrative privileges.
	 *
	 * @return boolean
	 */
	public boolean isAdminSession() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");
		
		return m_principalData.isAdminSession(); //delegate to IPrincipalData
	}

	/**
	 * Returns true if this is an anonymous session.
	 *
	 * @return boolean
	 */
	public boolean isAnonymous() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");
		
		return m_principalData.isAnonymous(); //delegate to IPrincipalData
	}

	/**
	 * Returns true if this is an authenticated session.
	 *
	 * @return boolean
	 */
	public boolean isAuthenticated() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");
		
		return m_principalData.isAuthenticated(); //delegate to IPrincipalData
	}

	/**
	 * Returns true if the session is marked as a login session.
	 *
	 * @return boolean
	 * @deprecated
	 */
	@Deprecated
	public boolean isLoginSession() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");

		return m_principalData.isLoginSession(); //delegate to IPrincipalData
	}

	/**
	 * Returns true if this context is marked as privileged.
	 *
	 * @return boolean
	 */
	public boolean isPrivilegedInfo() {
		if (!m_isValid) throw new PortalRuntimeException(BizPolicy.class, "POP.002.0004");
		
		return m_principalData.isPrivilegedInfo(); //delegate to IPrincipalData
	}

	/**
	 * Set an isAuthenticated flag on the context.
	 *
	 * @param isAuthenticated flag indicating authenticated status
	 */
	public void setAuthentication(boolean isAuthenticated) {
		m_principalData.setAuthentication(isAuthenticated); //delegate to IPrincipalData
	}

	/**
	 * Sets current user's DN in LDAP format, as a String.
	 *
	 * @param dn The LDAP DN to set
	 */
	public void setDN(String dn) {
		m_principalData.setDN(dn); //delegate to IPrincipalData
	}

	/**
	 * Set the domain name for the current user
	 *
	 * @param domain New domain name
	 */	
	public void setDomain(String domain) {
		m_principalData.setDomain(domain); //delegate to IPrincipalData
	}

	/**
	 * Passes the user's name, password, domain and authentication type
	 * on to the principal data.  No authentication is done here, so the
	 * caller must make sure that the user has been authenticated.
	 *
	 * @param username User name
	 * @param password Password
	 * @param domain Domain name of the user.  If this is not present, set to null.
	 * @param authType Authentication method.
	 */
	public void setInfo(String username, String password, String domain, String authType) {
		m_principalData.setInfo(username, password, domain, authType);
	}

	/**
	 * Sets the admin flag.  Nothing stops others from calling this, so
	 * don't rely on this too much!
	 *
	 * @param isAdminSession True for admin, False for regular
	 */
	public void setIsAdminSession(boolean isAdminSession) {
		m_principalData.setIsAdminSession(isAdminSession); //delegate to IPrincipalData
	}

	/**
	 * Sets the anonymous flag.
	 *
	 * @param isAnonymous True for anonymous, False for not anonymous
	 */
	public void setIsAnonymous(boolean isAnonymous) {
		m_principalData.setIsAnonymous(isAnonymous); //delegate to IPrincipalData
	}

	/**
	 * Sets the login flag.
	 *
	 * @param isLoginSession True for login session, False for others
	 * @deprecated
	 */
	@Deprecated
	public void setIsLoginSession(boolean isLoginSession) {
		m_principalData.setIsLoginSession(isLoginSession); //delegate to IPrincipalData
	}

	/**
	 * Sets the privileged info flag.  See the comments for
	 * <code>isPrivilegedInfo()</code> for more information.
	 *
	 * @param isPrivilegedInfo The new flag value
	 */
	public void setIsPrivilegedInfo(boolean isPrivilegedInfo) {
		m_principalData.setIsPrivilegedInfo(isPrivilegedInfo); //delegate to IPrincipalData
	}

	/**
	 * Sets the URI, as a String
	 *
	 * @param uri The new URI to set
	 */
	public void setUri(String uri) {
		m_principalData.setUri(uri); //delegate to IPrincipalData
	}

	/**
	 * Sets the user name of the current principal
	 *
	 * @param userName
	 */
	public void setUserName(String userName) {
		m_principalData.setUserName(userName); //delegate to IPrincipalData
	}
    
    /**
     * Returns the domain and the user name combined.
     * 
     * @return the combined domain and user name
     */
    public String getDomainUserName() {
    	return
    		m_principalData.getDomainUserName(); //delegate to IPrincipalData
    }

	/**
	 * Starts tracking session-scoped attributes so they can be checked
	 * later with <code>getTrackedState()</code>.  The tracked values of
	 * earlier calls are cleared, the state map is kept if it exists.
	 */
	public void startTracking() {
		// Tracking stays on until stopTracking; calling startTracking again does not turn it off.
		m_trackingNow = true; //don't stop unless we say we can!
		
		//clear old stuff; don't reinitialize
		m_trackingGetMap.clear();
		// Both maps are cleared, but an existing state map keeps its entries from earlier tracking
		// runs.
		m_trackingSetMap.clear();

		//make sure the trackingMap is instantiated
		if (m_trackingMap == null) {
			m_trackingMap = new ContextState();
		}
	}

	/**
	 * Stops the current tracking pair and drops the tracked state.
	 */
	public void stopTracking() {
		m_trackingNow = false;
		// After this, getTrackedState fails on a null map, and tracking must be restarted before
		// it is used again.
		m_trackingMap = null;
	}

	/**
	 * Returns the tracked state, updated with the current trackable values
	 * of the session attributes that were set while tracking.
	 *
	 * @return IContextState A state map that describes the session attributes
	 */
	public IContextState getTrackedState() {
		Set<Object> s = m_trackingSetMap.keySet();
		// The lock is the same one the synchronized map uses internally, so iterating its key set
		// here does not race with puts from setAttribute.
		synchronized (m_trackingSetMap) {
			for (Iterator<Object> it = s.iterator();it.hasNext();) {
				Object key = it.next();
				// This reads m_sessionAttrs directly, not through getSessionAttrs, so it fails if
				// no session attribute has been set since the last initialize or release.
				Object value = ContextState.getTrackableValue(m_sessionAttrs.get(key));
				m_trackingMap.put(key, value);
			}
		}
		return m_trackingMap;
	}

	/**
	 * Allows a caller to see if this Context is a system context
	 *
	 * @return true is this Context is a system Context, false otherwise
	 */
	public boolean isSystemContext() {
		return m_isSystem;
	}

	/**
	 * Marks this Context as a system Context
	 *
	 * @param isSystemContext new value of the isSystem property.
	 */
	public void setSystemContext(boolean isSystemContext) {
		m_isSystem = isSystemContext;
	}

	/**
	 * Returns true if the current user holds the impersonation privilege.
	 */
	public boolean canImpersonate(IThingID userID) {
		boolean canImpersonate = false;
		String privilege = "mws.privilege.context.impersonation";
		try {
			IURI privilegeURI = PortalSystem.getPortalSystem().acquireURI(privilege);
			if (privilegeURI != null) {
				IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			    IAccessPolicy ap = (IAccessPolicy)bpm.getBizPolicy("access");
			    // The impersonation privilege is granted only when the returned set contains 0.
			    canImpersonate = ap.getAccessEx(this, (IThingID)privilegeURI, this.getUserID()).contains(0);
			}
		} catch (Exception ex) {
			//check to see if this exception is caused by access
			if (!(ex.getCause() instanceof PortalAccessException)) {
				logger.warn("failed to determine if user can impersonate others", ex);
			}
		}
		return canImpersonate;
	}
	
	/**
	 * This will allow a system context to impersonate another user. Usually
	 * used when performing actions on behalf of the user.
	 *
	 * @param userID The user who this context should impersonate
	 * @param isAdmin The admin status that the impersonated context should have
	 */
	public void impersonate(IThingID userID, boolean isAdmin) throws PortalException{
		//if the traits check access, then we need to make sure we have the privilege to impersonate
		if(this.getTraits().hasAccess()){
			if(!canImpersonate(userID)){
				logger.info("Attempting to impersonate current user: " + userID.getThing().getName() +
						" but does not have \"Impersonate\" privilege set. \"Impersonate\" privilege can be granted from Permissions Management > webMethods Applications > Functional Privileges");
				throw new PortalAccessException(BizPolicy.class, "POP.002.0110", this.getUserID());
			}
		}
		// The admin flag is applied even when userID is null or cannot be looked up, in which case
		// the identity is left unchanged.
		m_principalData.setIsAdminSession(isAdmin);

		if (userID != null) {
			//lookup this user's name and set that
			IDirSystem ds = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal principal = (IDirPrincipal)ds.lookup(userID);

			if (principal != null) {
				//system views give their UID, everything else its name
				String userName;
				// System views supply their UID as the user name; every other principal supplies
				// its name.
				if (principal instanceof DirSystem.ISystemView) {
					userName = ((DirSystem.ISystemView)principal).getUID();
				} else {
					userName = principal.getName();
				}

				m_principalData.setUserName(userName);
				// The name is set before setUserID, so the provider's checkout callback already
				// sees the new name. The DN is set only afterwards.
				setUserID(userID);
				m_principalData.setDN(principal.getDN());
			}
		}
	}

	/**
	 * Allows caller to access internal state for making complex decisions.  Probably
	 * only useful for BizPolicy objects.
	 *
	 * @return internal principal data
	 */
	public IPrincipalData getInternalPrincipalData() {
		return m_principalData;
	}
	
	/**
	 * Not used.  Context has no URI	
	 * @param uri
	 * @throws PortalException
	 * @exclude 
	 */
	public void initialize(String uri) throws PortalException {
	}
	
	public String getServiceName() {
		return "context";
	}

	public String getSegment(int segment) {
		// There are two segments: 0 is the literal "context" and 1 is the user ID. Any other index
		// returns null.
		if (segment == 0) return "context";
		else if (segment == 1) return getUserID().toString();
		return null;	
	}

	/*
	 * The end index is ignored.
	 */
	public String getSegments(int start, int end) {
		return getSegments(start);
	}

	public String getSegments(int start) {
		// The two parts are joined with no separator, so a user ID of "u1" gives "contextu1".
		if (start == 0) return "context" + getUserID().toString();
		return getUserID().toString();
	}

	public int getSize() {
		return 2;
	}

	/*
	 * Contexts are not cloned; always returns null.
	 */
	public Object clone() throws CloneNotSupportedException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.IContext#getLocale()
	 */
	public Locale getLocale() {
		return m_localeInfo.getLocale();
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.IContext#setLocale(java.lang.String)
	 */
	public void setLocale(String locale) {
		m_localeInfo.setLocale(locale);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.IContext#setLocale(java.util.Locale)
	 */
	public void setLocale(Locale locale) {
		m_localeInfo.setLocale(locale);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.IContext#getiContext()
	 */
	public iContext getiContext() {
		return m_localeInfo.getiContext();
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.IContext#evaluateLocale()
	 */
	public void evaluateLocale() {
		m_localeInfo.evaluateLocale();
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.IContext#hasRenderedPageStart()
	 */
	public boolean hasRenderedPageStart() {
		// Only the presence of "rpc" in request scope counts; its value is never read.
		return getAttribute("rpc", IContext.SCOPE_REQUEST) != null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.IContext#setRenderedPageStart()
	 */
	public void setRenderedPageStart() {
		setAttribute("rpc", Boolean.TRUE, IContext.SCOPE_REQUEST);
	}

	/**
	 * @return <code>true</code> if this Context is currently registered
	 *  with the ContextProvider, <code>false</code> otherwise
	 */
	public boolean isRegisteredWithProvider() {
		return m_isRegisteredWithProvider;
	}

	/**
	 * Callback for the ContextProvider to set that this context
	 * is registered.
	 *
	 * @param registeredWithProvider new value of the isRegisteredWithProvider
	 *  property.
	 */
	public void setRegisteredWithProvider(boolean registeredWithProvider) {
		m_isRegisteredWithProvider = registeredWithProvider;
	}
	
	public void setInformationalMessage(int severity, String message) {
		setAttribute("IInformationalMessage", new InformationalMessage(severity, message), IContext.SCOPE_SESSION);
	}
	
	public IInformationalMessage getMessage() {
		return (IInformationalMessage)getAttribute("IInformationalMessage", IContext.SCOPE_SESSION);
	}
	
	public void clearMessage() {
		removeAttribute("IInformationalMessage", IContext.SCOPE_SESSION);
	}
	
	public boolean hasMessage() {
		return getMessage() != null;
	}

	/**
	 * Clears the request attributes for the current thread.
	 */
	public void clearThreadAttributes() {
		Thread currentThread = Thread.currentThread();
		// A thread that stands in for another is mapped to the thread it refers to, so both share
		// one set of request attributes.
		if (currentThread instanceof IThreadReference) {
			currentThread = ((IThreadReference)currentThread).getReferencedThread();
		}
		if (m_requestAttrs != null) {
			m_requestAttrs.remove(currentThread);
		}
	}

	/**
	 * Returns the request attributes of the current thread for this context.
	 * @return The request attributes.
	 */
	protected Map<Object, Object> getRequestAttrs() {
		if (m_requestAttrs == null) {
			m_requestAttrs = newMap();
		}
		Thread currentThread = Thread.currentThread();
		if (currentThread instanceof IThreadReference) {
			currentThread = ((IThreadReference)currentThread).getReferencedThread();
		}
		// Each per-thread map is created on first access. Every thread that touches request scope
		// leaves an entry until clearAttributes(0), clearThreadAttributes or release runs.
		@SuppressWarnings("unchecked")
		Map<Object, Object> currentRequestAttrs = (Map<Object, Object>)m_requestAttrs.get(currentThread);
		if (currentRequestAttrs == null) {
			currentRequestAttrs = newMap();
			m_requestAttrs.put(currentThread, currentRequestAttrs);
		}
		return currentRequestAttrs;
	}

	/**
	 * Returns the session attributes for this context.
	 * @return The session attributes.
	 */
	protected Map<Object, Object> getSessionAttrs() {
		if (m_sessionAttrs == null) {
			// Session attributes use a LockableHashMap, unlike the synchronized HashMaps used for
			// the other scopes.
			m_sessionAttrs = new LockableHashMap<Object, Object>();
		}
		return m_sessionAttrs;
	}

	/**
	 * Returns the tracking value corresponding to a specific attribute
	 * @param key The attribute key.
	 * @return The tracking value.
	 */
	protected Object getAttributeTrackingValue(Object key) {
		Object result = m_trackingGetMap.get(key);
		// A null trackable value is never cached, so it is computed again on every later read.
		if (result == null) {
			result = ContextState.getTrackableValue(getSessionAttrs().get(key));
			m_trackingGetMap.put(key, result);
		}
		return result;
	}

	/**
	 * Returns the application attributes.
	 * @return The application attributes.
	 */
	synchronized protected static Map<Object, Object> getApplicationAttrs() {
		if (m_applicationAttrs == null) {
			m_applicationAttrs = newMap();
		}
		return m_applicationAttrs;
	}
	
	protected static Map<Object, Object> newMap() {
		// Every access to a single entry is synchronized, but iterating over the map still needs a
		// lock on the map itself.
		return Collections.synchronizedMap(new HashMap<Object, Object>());
	}
}
