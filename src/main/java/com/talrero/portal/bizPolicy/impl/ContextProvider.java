package com.talrero.portal.bizPolicy.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.system.ISystemPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.http.ParametersUtil;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi component published both as the context provider and as a component provider named
 * "context"; immediate so that it is activated as soon as its references are bound.
 */
@Component(service = { IContextProvider.class, IComponentProvider.class}, property = {"name:String=context"}, immediate = true)
public class ContextProvider extends BaseProvider implements IContextProvider
{
    private Logger logger = LoggerFactory.getLogger(getClass());

	private final static Object perfTokenAcquireContext = PerfUtil.actionInit("Context", "AcquireContext"); 	//$NON-NLS-1$//$NON-NLS-2$
	private final static Object perfTokenInitialize = PerfUtil.actionInit("Context", "Initialize"); 			//$NON-NLS-1$//$NON-NLS-2$
	private final static Object perfTokenInitializeAdmin = PerfUtil.actionInit("Context", "InitializeAdmin");//$NON-NLS-1$//$NON-NLS-2$
	private final static Object perfTokenCreateUserFolders = PerfUtil.actionInit("Context", "CreateUserFolders");//$NON-NLS-1$//$NON-NLS-2$
	
	@Reference 
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
	  if (logger.isTraceEnabled()) {
        logger.trace("Bound IEventContainerSupport");
      }
	}
	
	// Filled in by bindMetaContext; getUserService falls back to the meta manager's default
	// context while it is still null.
	private IUserService userService = null;
	
	@Reference(target="(name=default)")
	protected void bindMetaContext(IMetaContext metaContext) {
	  if (logger.isTraceEnabled()) {
        logger.trace("Bound IMetaContext");
      }
	  // Only the user service is kept from the bound meta context, and it is used to find the
	  // admin user for system contexts.
	  userService = metaContext.getUserService();
	}
	
	@Reference 
	protected void bindGlobalProvider(IGlobalProvider globalProvider) {
	  if (logger.isTraceEnabled()) {
        logger.trace("Bound IGlobalProvider");
      }
	}
	
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
	  super.activate(config, true, false);
	}

	@Deactivate
	protected void deactivate() {
	  super.deactivate();
	}

	/** 
  	 * Set the specified context as the currently set context (which is thread local variable).
  	 * Setting to null removes any previous stored context.
  	 * 
  	 * @param context The context to save as the currently set context.
  	 *  
  	 * @throws PortalException
  	 */
  	public void setCurrentContext(IContext context) throws PortalException {
  		// A null context clears the thread slot instead of storing null, so
  		// acquireContext(boolean) then falls through to the request or to the system context.
  		if (context != null) {
  			ThreadUtil.putTLS(CURRENT_CONTEXT_ID, context);
  		} else {
  			ThreadUtil.removeTLS(CURRENT_CONTEXT_ID);
  		}
  	}
  	
  	/**
  	 * Get the context for the current thread.
  	 * 
  	 * @return Return the context for the current thread or null if no context has been set.
  	 * 
  	 * @throws PortalException
  	 */
  	public IContext getCurrentContextForThread() throws PortalException {
  		return (IContext) ThreadUtil.getTLS(CURRENT_CONTEXT_ID);
  	}
	
	private IUserService getUserService() {
		if (userService == null) {
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
			IMetaContext metaContext = mm.getDefaultContext();
			userService = metaContext.getUserService();
		}
		return userService;
	}
	
    /**
     * Get the system context.  This is used if there is no context available or
     * a system only task is executed.  The context should have all traits.
     * 
     * @param initialProperties may be specified to initialize the context with properties.
     * 
     * @return Return the system context.
     * @throws PortalException
     */
    public IContext acquireContext(Map<?,?> initialProperties) throws PortalException {
        // A new system context is built on each call and never passed to checkoutCallback, so it
        // is not listed by getContexts or lookupContext and needs no release.
        IContext context = new Context(this);
		IThingID adminUserID = getUserService().getAdminUserID();
        IPrincipalData data = new PrincipalData();
        data.setIsAdminSession(true);
        data.setAuthentication(true);

        context.initialize(data);
        context.setUserID(adminUserID);
        context.setSystemContext(true);
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        Locale locale = gp.getPortalSystemLocale();
        context.setLocale(locale);
        // The user name comes from the admin user's thing name in the portal system locale's
        // language, so the locale has to be set before this line.
        data.setUserName(adminUserID.getThing().getName(locale.getLanguage()));

        context.setTraits(Traits.ALL_TRAITS);

		// Initial properties go in at scope 0, the same scope that request parameters and headers
		// use.
		context.setAttributes(initialProperties, IContext.SCOPE_REQUEST);

        // Do not register the context
        return context;
    }

	/**
	 * Acquire the context for the current thread.  The thread's current context is
	 * returned if one is set; otherwise the context is taken from the thread's current
	 * HttpServletRequest.  Without a request, the system context is returned when
	 * openIfNeeded is true.
	 * 
	 * @param openIfNeeded true if the context should be created.
	 * 
	 * @return An IContext object if the context was acquired, or null if no context
	 * is available and openIfNeeded is false.
	 * 
	 * @throws PortalException
	 */
	public IContext acquireContext(boolean openIfNeeded) throws PortalException {
		// Check to see if a current context exists for this thread
		IContext currentContext = (IContext)ThreadUtil.getTLS(CURRENT_CONTEXT_ID);
		// A context set with setCurrentContext takes priority over the request, including the
		// system context set during the principal lookup in _acquireContext.
		if (currentContext != null) return currentContext;

		HttpServletRequest request =
			(HttpServletRequest) ThreadUtil.getTLS(CURRENT_REQUEST_KEY);

		if (request == null) {
			// With no request on the thread, a caller that asks for a context gets the
			// unregistered system context and not a user context.
			return (openIfNeeded ? acquireContext(new HashMap()) : null);	
		}

    	return _acquireContext(request, false, openIfNeeded);
	}
	
    public IContext acquireContext(HttpServletRequest request)
        throws PortalException {
    	return _acquireContext(request, false);
    }
    
    public IContext acquireContext(HttpSession httpSession) throws PortalException {
		// shouldThrow is true, so a session with neither a context nor authInfo throws here,
		// because no request principal is passed in.
		return _acquireContext(httpSession, null, true);
    }

	/**
	 * Release the context by unregistering it from this provider.
	 */
	public void releaseContext(IContext context) {
	    checkinCallback(context);
	}

    public IContext[] lookupContext(IThingID userID) throws PortalException {
        List<IContext> tempList = null;
        // The copy is made while the map is locked, so the returned array does not follow later
        // checkouts or checkins.
        synchronized (m_userToContext) {
            tempList = m_userToContext.get(userID);
            if (tempList == null)
                return new IContext[0];
            IContext[] contexts = new IContext[tempList.size()];
            return tempList.toArray(contexts);
        }
    }

	public Object lookup(IURI objectURI) throws PortalException {
	    if (objectURI instanceof IContext) {
	        return objectURI;
	    }
	    return super.lookup (objectURI);
	}

    /**
     * Return a list of all of the currently registered contexts.
     * 
     * @return Return a list of all of the currently registered contexts.
     * 
     * @throws PortalException
     */
    public List<IContext> getContexts() throws PortalException {
        synchronized (m_contextList) {
            // A copy is returned so that callers, such as the loop over invalidated sessions, can
            // iterate while other threads register or release contexts.
            return (List<IContext>)((LinkedList<IContext>) m_contextList).clone();
        }
    }

    // Upon checkin notification remove the context from live list
	static IThingID guestuserID = null;
    public void checkinCallback(IContext context) {
        synchronized (m_contextList) {
            m_contextList.remove(context);
        }
        // Remove from the user list
        synchronized (m_userToContext) {
			IThingID userID = context.getUserID();
            List<IContext> contextList = m_userToContext.get(userID);
            // A context that is not in its own user's list is assumed to be filed under the guest
            // user, for example after its user ID changed once it was registered.
            if (contextList == null || !contextList.contains(context)) {
            	// Not registered under its own user: look under the guest user instead
              if(guestuserID == null){
              	try
                {
                	 IMechanicsManager oMechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
                     IDirSystemMechanics oDirectoryMechanics = (IDirSystemMechanics) oMechanicsManager.getMechanics("directorysystem");
                     IDirUser oUser = (IDirUser)oDirectoryMechanics.lookupPrincipalByAlias("dir.guest.user");
                     guestuserID = oUser.getDirectoryPrincipalID();
                }
                catch (Exception x)
                {
                  // Passing the exception as the only argument fills the {} placeholder with it,
                  // so no stack trace is logged.
                  logger.warn("can not find the guest user {}", x);
                }
              }
              userID = guestuserID;
              contextList = m_userToContext.get(userID);
              }
            if (contextList != null) {
                contextList.remove(context);
                // Lists that become empty are removed, so lookupContext returns an empty array for
                // a user who has no contexts left.
                if (contextList.size() == 0)
                    m_userToContext.remove(userID);
            }
        }
    }

    // Upon context checkout register the context
    public void checkoutCallback(IContext context) {
        // Invalid contexts are never registered, so checkinCallback finds nothing to remove for
        // them.
        if (!context.isValid()) {
            logger.warn ("Trying to register a context in an invalid state.");
            return;
        }
        synchronized (m_contextList) {
            m_contextList.add(context);
        }
        
        // Add this to the user list as well
        synchronized (m_userToContext) {
			IThingID userID = context.getUserID();
            // A context that has no user ID appears in getContexts but not in the per-user map.
            if (userID != null) {
                List<IContext> contextList = m_userToContext.get(userID);
                if (contextList == null) {
                    contextList = new ArrayList<IContext>(1);
                    m_userToContext.put(userID, contextList);
                }
                contextList.add(context);
            }
        }
        if (context instanceof Context) {
            ((Context)context).setRegisteredWithProvider(true);
        }
    }
	
	public IURI acquireURI(String uri) throws PortalException {
        IURI acquiredURI;

        if (StringTools.isEmpty(uri))
        	return null;

		// check for singleton appProvider
		List<String> segments = StringTools.getDelimitedList(uri, "/");
		// A one-segment URI equal to this component's name, compared without case, addresses the
		// provider itself.
		if (segments.size() == 1 && 
            segments.get(0).equalsIgnoreCase(getComponentName()))
            return getURI();

		// Not the singleton: resolve the last segment as a user and return one of its contexts
		acquiredURI = PortalSystem.getPortalSystem().acquireURI(segments.get(segments.size()-1));
		if (acquiredURI != null) {
            try {
                IContext[] contexts = lookupContext((IThingID)acquiredURI);
                return contexts.length > 0 ? (IURI) contexts[0] : null;
            } catch (ClassCastException e) {
                return null;
            }
		}
		return null;
	}
	   
    /**
     * Called after the component is fully initialized and started
     */
    public void postInit () {
        // Both registries are emptied once start-up is complete, so contexts registered during
        // start-up are not kept.
        synchronized (m_userToContext) {
            m_userToContext.clear();
        }
        synchronized (m_contextList) {
            m_contextList.clear();
        }
    }
	
	public static final String HTTP_SESSION = "session";
	public static final String REQUEST_ID = "portal.contextFactory.request";
	public static final String CURRENT_CONTEXT_ID = "portal.contextFactory.currentContext";
	// This key is used to read the current request from thread-local storage.
	public static final String CURRENT_REQUEST_KEY = "porta.servlet.currentRequest";
    // Neither pool size constant is read in this class.
    protected static final int INITIAL_POOL_SIZE = 100;
    protected static final int MAX_POOL_SIZE = 1000;
    protected List<IContext> m_contextList = new LinkedList<IContext>();
    protected Map<IThingID, List<IContext>> m_userToContext = 
        Collections.synchronizedMap(new HashMap<IThingID, List<IContext>>());

	// The two-argument form always creates: a missing request, session or principal gives the
	// system context and never null.
	protected IContext _acquireContext(
        HttpServletRequest request,
        boolean shouldThrow)
        throws PortalException {
    	return _acquireContext(request, shouldThrow, true);
    }
    
    protected IContext _acquireContext(
        HttpServletRequest request,
        boolean shouldThrow,
        boolean shouldCreate)
        throws PortalException {
		if (request == null) {
            return (shouldCreate ? acquireContext(new HashMap()) : null);
		}
		
		IContext context =
			(IContext) request.getAttribute(
				ContextProvider.REQUEST_ID);
		if (context != null) return context;
		
		// When shouldCreate is false an existing session is not replaced by a new one, and the
		// method returns null.
		HttpSession httpSession = request.getSession(shouldCreate);
		if (httpSession == null) {
		    return (shouldCreate ? acquireContext(new HashMap()) : null);
		}
		context = _acquireContext(httpSession, request.getUserPrincipal(), shouldThrow);
		
		if (context == null) {
			return (shouldCreate ? acquireContext(new HashMap()) : null);
		}
		
		// Clear the current attributes
		context.clearAttributes(IContext.SCOPE_REQUEST);
		
		// Set the parameters as request properties
		Map<String, Object> params = ParametersUtil.getMergedRequestParamsAndAttrs(request);
		// Headers are added after parameters and request attributes, so a header replaces a
		// parameter with the same name.
		params.putAll(ParametersUtil.getRequestHeaders(request));
		
		context.setAttributes(
			params,
			0);
		
		// Set the current resource to this request
		IURI  currentResource =
			(IURI) ThreadUtil.getTLS("current.resource");
		if (currentResource != null) {
			context.setCurrentResource(currentResource);
		}
		
		// The context is cached on the request, so later calls for the same request return it
		// without reloading attributes.
		request.setAttribute(
			REQUEST_ID,
			context);
		return context;
	}
	
	/**
	 * Create an IContext object from the knowledge available in the HttpSession object.  If the
	 * session has been invalidated, a registered context bound to it is returned.  If there is no
	 * context attribute in the session then one is built if possible, or an exception is thrown
	 * when shouldThrow is true.
	 * 
	 * @param httpSession the session to take the context from
	 * @param userPrincipal the request's user principal, or null
	 * @param shouldThrow true to throw when no principal can be found
	 * @return the context, or null if none could be built and shouldThrow is false
	 * @throws PortalException
	 */
	protected IContext _acquireContext(HttpSession httpSession, Principal userPrincipal, boolean shouldThrow)
			throws PortalException {
		IContext context = null;
        try {
            // Retrieve the context from the session and if found return it.
            context =
                (IContext) httpSession.getAttribute(
                    IContext.ID);

            if (context != null) {
                // Check for session attribute
                if (context.getAttribute (HTTP_SESSION, 1) == null) {
                    context.setAttribute(
                        HTTP_SESSION,
                        httpSession,
                        1);
                }
                return context;
            }
        } catch (IllegalStateException e) {

            // Session invalidated: look for a registered context bound to this session
            Iterator<IContext> it = getContexts ().iterator ();
            while (it.hasNext ()) {
                context = it.next ();

                if (httpSession.equals (context.getAttribute (HTTP_SESSION, 1))) {
                    return context;
                }
            }

            throw new PortalException (e);
        }


		// Find the principal.  If it cannot be found, throw an exception when shouldThrow is true
		IPrincipalData data =
			(IPrincipalData) httpSession.getAttribute("authInfo");

		// authInfo in the session takes priority; the container principal is used only when
		// authInfo is missing.
		if (data == null) {
			if (userPrincipal == null) {
			    if (shouldThrow) {
				    throw new PortalException(
					    BizPolicy.class,
					    "POP.002.0083");
			    }
                else {
                    return null;
                }
			}

			// Build the principal data from the directory user, using the
			// system context while looking the user up.
			setCurrentContext(acquireContext(new HashMap()));
			try {
			
			IMechanicsManager mechManager =
				PortalSystem.getComponentProvider(
					IMechanicsManager.class);
			IDirSystemMechanics directoryMechanics =
				(IDirSystemMechanics) mechManager.getMechanics("directorysystem");
				
			IDirUser user =
				(IDirUser) directoryMechanics.lookupPrincipalByID(
					userPrincipal.getName(),
					0);
			if (user == null) {
				setCurrentContext(null);
				throw new PortalException("User not found: " + userPrincipal.getName());
			}
			if (!user.isInitialized()) {
				DirMechanicsUtils.initializeUser(user.getURI());
			}
			data = new PrincipalData();
			data.setAuthentication(true);
			data.setDN(user.getDN());
			data.setDomain(user.getDirectoryServiceThingID().getThing().getName(((IGlobalProvider)PortalSystem.getGlobalProvider()).getPortalSystemLocale().getLanguage()));
			// The admin flag follows the user's admin role, while the system context always sets
			// it to true.
			boolean isAdmin = directoryMechanics.hasAdminRole(user);
			data.setIsAdminSession(isAdmin);
			data.setIsAnonymous(false);
			data.setUri(user.getURI().toString());
            data.setUserID(user.getDirectoryPrincipalID());
            data.setUserName(user.getName());
			} finally {
				setCurrentContext(null);
			}
		}
		context = new Context(this);
		context.initialize(data);
        context.setTraits(Traits.ALL_TRAITS);
		// The context is stored in the session before it is registered, so that later calls for
		// this session find it at the top of this method.
		httpSession.setAttribute(IContext.ID, context);
		context.setAttribute(
			HTTP_SESSION,
			httpSession,
			1);
		// Only contexts built from a session are registered with the provider; system and per-user
		// contexts are not.
		checkoutCallback(context);

		return context;
	}
	
	/**
	 * Create a ITraits object with the specified traits. 
	 * 
	 * @param traits The int traits of the ITraits to create.
	 * 
	 * @return the ITraits object that contains the specified traits.
	 * @throws PortalException
	 */
	public ITraits createTraits(int traits) throws PortalException {
		return new Traits(traits);
	}
	
	// Returns null if the type has no matching case.
	public ITraits getSingletonTraits(SingletonTraits type) {
		ITraits traits = null;
		switch (type) {
		case ACCESS_FREE_TRAITS:
			traits = Traits.ACCESS_FREE_TRAITS;
			break;
		case ALL_TRAITS:
			traits = Traits.ALL_TRAITS;
			break;
		case ALL_TRAITS_MINUS_EVENT:
			traits = Traits.ALL_TRAITS_MINUS_EVENT;
			break;
		case NO_TRAITS:
			traits = Traits.NO_TRAITS;
			break;
		}
		return traits;
	}
	
    public IContext acquireAdminContext() throws PortalException {
        return acquireAdminContext(true);
    }
    
    public IContext acquireAdminContext(boolean createUserFolders) throws PortalException {
        // Admin contexts resolve the "dir.admin.user" alias and always initialize the principal
        // first.
        return acquireContextByAlias("dir.admin.user", true, createUserFolders, true);
    }
    
    public IContext acquireContextByDN(String userDN, boolean createUserFolders, boolean initialize) throws PortalException {
        return acquireContextByDN(userDN, false, createUserFolders, initialize);
    }
    
    public IContext acquireContextByAlias(String userAlias, boolean createUserFolders, boolean initialize) throws PortalException {
        return acquireContextByAlias(userAlias, false, createUserFolders, initialize);
    }
    
    public IContext acquireContext(String userID) throws PortalException {
        return acquireContext(userID, false, true);
    }
    
    public IContext acquireContext(String userID, boolean createUserFolders) throws PortalException {
        return acquireContext(userID, false, createUserFolders, true);
    }
    
    public IContext acquireContext(String userID, boolean createUserFolders, boolean initialize) throws PortalException {
        return acquireContext(userID, false, createUserFolders, initialize);
    }
    
    protected IContext acquireContext(String userID, boolean isAdmin, boolean createUserFolders, boolean initialize) throws PortalException {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IDirSystemMechanics directoryMechanics = (IDirSystemMechanics) mm.getMechanics("directorysystem");
        
        IDirUser user = (IDirUser) directoryMechanics.lookupPrincipalByID(userID, IDirConstants.USER_TYPE);
        if (null == user) {
            throw new PortalException(BizPolicy.class, "POP.002.0108", new Object[] { userID });
        }
		return acquireContextForUser(user, isAdmin, createUserFolders, initialize);
    }
    
    protected IContext acquireContextByAlias(String userAlias, boolean isAdmin, boolean createUserFolders, boolean initialize) throws PortalException {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IDirSystemMechanics directoryMechanics = (IDirSystemMechanics) mm.getMechanics("directorysystem");
        
        IDirUser user = (IDirUser) directoryMechanics.lookupPrincipalByAlias(userAlias);
        if (null == user) {
            throw new PortalException(BizPolicy.class, "POP.002.0108", new Object[] { userAlias });
        }
        return acquireContextForUser(user, isAdmin, createUserFolders, initialize);
    }
    
    protected IContext acquireContextByDN(String userDN, boolean isAdmin, boolean createUserFolders, boolean initialize) throws PortalException {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IDirSystemMechanics directoryMechanics = (IDirSystemMechanics) mm.getMechanics("directorysystem");
        
        IDirUser user = (IDirUser) directoryMechanics.lookupPrincipalByDN(userDN, IDirConstants.USER_TYPE);
        if (null == user) {
            throw new PortalException(BizPolicy.class, "POP.002.0108", new Object[] { userDN });
        }
        return acquireContextForUser(user, isAdmin, createUserFolders, initialize);
    }
    
    // Builds an unregistered context for a directory user, optionally initializing the principal
    // and creating the user's folders, and times each step.
    protected IContext acquireContextForUser(IDirUser user, boolean isAdmin, boolean createUserFolders, boolean initialize) throws PortalException, MetaException, BizException {
        IContext context = null;
        
		try {
			PerfUtil.actionStart(perfTokenAcquireContext);
			
	    	if (initialize) {
				PerfUtil.actionStart(perfTokenInitialize);
				if (isAdmin) {
					PerfUtil.actionStart(perfTokenInitializeAdmin);
				}
				
	    		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
	            IDirService dirService = dirSystem.getDirectoryServiceFromThingID(user.getDirectoryServiceThingID());
	            dirService.getDirPrincipalProvider().initializePrincipal(user.getDirectoryURI());
				if (isAdmin) {
					PerfUtil.actionEnd(perfTokenInitializeAdmin);
				}
				PerfUtil.actionEnd(perfTokenInitialize);
	    	}
	            
	        PrincipalData principalData = new PrincipalData();
	        principalData.setAuthentication(true);
	        principalData.setDN(user.getDN());
	        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
	        principalData.setDomain(user.getDirectoryServiceThingID().getThing().getName(gp.getPortalSystemLocale().getLanguage()));
	        principalData.setIsAdminSession(isAdmin);
	        principalData.setIsAnonymous(false);
	        principalData.setUri(user.getURI().toString());
	        principalData.setUserID(user.getDirectoryPrincipalID());
	        principalData.setUserName(user.getName());
			
			context = new Context();
			context.initialize(principalData);
	        // The trait mask is 61, which is binary 111101: bits 1, 4, 8, 16 and 32 are set and
	        // bit 2 is clear. Bits 1 and 32 are the ones turned off below for folder creation.
	        context.setTraits(new Traits(61));
	
	        IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
	        ISystemPolicy systemPolicy = (ISystemPolicy) bizPolicyManager.getBizPolicy("system");
	        
	        // Create the user folders without the access and event traits
	        ITraits originalTraits = context.getTraits();
	        // Folder creation runs with bits 1 and 32 cleared on a copy of the traits; with 61
	        // this leaves 28 (4+8+16).
	        if (originalTraits.hasAccess() || originalTraits.hasEvents()) {
		        ITraits newTraits = new Traits(originalTraits.getTraits());
		        newTraits.updateTraits(1, false);
	            newTraits.updateTraits(32, false);
		        context.setTraits(newTraits);
	        }
	        
			try {
				if (createUserFolders) {
					PerfUtil.actionStart(perfTokenCreateUserFolders);
		            systemPolicy.createUserFolders(context);
				}
	        } finally {
				if (createUserFolders) {
					PerfUtil.actionEnd(perfTokenCreateUserFolders);
		        }
				// The original traits are put back even if folder creation throws, so a returned
				// context always has its full traits.
				context.setTraits(originalTraits);
			}
		} finally {
			PerfUtil.actionEnd(perfTokenAcquireContext);
		}

        return context;
    }
}
