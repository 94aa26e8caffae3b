/*
 * OSGi component that runs the portal's authentication chain. Auth handlers arrive through dynamic
 * bind and unbind calls and are kept in the inherited m_components map; after every change,
 * packHandlers rebuilds m_handlers as an array sorted by each handler's auth-scheme order hint
 * from the access mechanics. handleAuth reads the session's auth info, creating an anonymous,
 * privileged one with the guest user if none exists, then calls the handlers in that order until
 * one reports the request handled; shouldReAuth walks the same array and asks only the re-auth
 * handlers.
 */
package com.talrero.portal.framework.auth.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IAuthManager;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthHandler;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.auth.IReAuthHandler;
import com.talrero.portal.framework.impl.Manager;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.PerfUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages authentication for the Portal.
 */
@Component(service = {IAuthManager.class, IComponentProvider.class},
property = {
  "name:String=authManager",
  "configFile:String=config:/auth.xml"
},
immediate = true)
public class AuthManager
    extends Manager
    implements IAuthManager
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    protected final static int INITIAL_POOL_SIZE = 10;

    protected final static int MAX_POOL_SIZE = 50;

    // Starts empty so the loops in shouldReAuth and handleAuth can run before any handler is
    // bound; packHandlers replaces it whole.
    protected IAuthHandler [] m_handlers = new IAuthHandler [0];

    /** Anon principal. */
    protected IDirPrincipal m_anonPrincipal = null;

    /** Anonymous user Name. */
    protected String m_anonUser = null;

    /** Access Mechanics */
    protected IAccessMechanics am = null;

    /** Ctor */
    public AuthManager() {
        super();
        // Runs in the constructor, before the component runtime can invoke bindAuthHandler, which
        // puts into m_components.
        initComponentsMap();
    }

    /** OSGi bind */
    @Reference(policy=ReferencePolicy.DYNAMIC, cardinality=ReferenceCardinality.MULTIPLE)
    protected void bindAuthHandler(IAuthHandler handler, Map<String, Object> config) {
        String componentName = ComponentUtil.constructComponentKey(config);
        if(logger.isTraceEnabled()) {
            logger.trace("Bound IAuthHandler: {}", componentName);
        }
        // Only pack components in and ignore disabled components
        if(componentName != null && isComponentEnabled(componentName)){
            // A handler with no component key, or a disabled one, is never given this provider and
            // never reaches m_handlers.
            handler.setComponentProvider(this);
            m_components.put(componentName, handler);
            packHandlers();
            return;
         }
    }

    /** OSGi unbind */
    protected void unbindAuthHandler(IAuthHandler handler, Map<String, Object> config) {
        String componentName = ComponentUtil.constructComponentKey(config);
        if(logger.isTraceEnabled()) {
            logger.trace("Unbound IAuthHandler: {}", componentName);
        }
        if(m_components != null) {
            // The two-argument remove deletes the entry only while the key still maps to this same
            // handler, so unbinding a stale instance does not drop a newer one bound under the
            // same key.
            m_components.remove(componentName, handler);
        }
        // The provider is cleared and the array rebuilt even when the handler was ignored at bind
        // time.
        handler.setComponentProvider(null);
        packHandlers();
    }

    /** OSGi bind */
    @Reference
    protected void bindAccessMechanics(IAccessMechanics service) {
        if(logger.isTraceEnabled()) {
            logger.trace("Bound IAccessMechanics");
        }
        am = service;
    }

    /** OSGi unbind */
    protected void unbindAccessMechanics(IAccessMechanics service) {
        if(logger.isTraceEnabled()) {
            logger.trace("Unbound IAccessMechanics");
        }
        // After this, the comparator's am.getAuthScheme calls throw NullPointerException, which is
        // caught, so every handler falls back to hint 100.
        am = null;
    }

    /** OSGi bind */
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        // These three references use the annotation's default mandatory cardinality, so activation
        // waits for the services; the bound objects themselves are not stored.
        if(logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }

    /** OSGi bind */
    @Reference
    protected void bindMetaManager(IMetaManager metaManager) {
        if(logger.isTraceEnabled()) {
            logger.trace("Bound IMetaManager");
        }
    }

    /** OSGi bind */
    @Reference(target="(metaContext=default)")
    protected void bindDBOStorageService(IDBOStorageService service) {
        if(logger.isTraceEnabled()) {
            logger.trace("Bound IDBOStorageService");
        }
    }

    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Check to see if a request should be re-authenticated or not.
     *
     * @param request
     * @return Whether a given request should be reauthenticated.
     */
    @Override
	public boolean shouldReAuth(HttpServletRequest request) throws PortalException
    {
        // When the session has no auth info, or the info is not yet authenticated,
        // re-authentication is never triggered and the handlers are not consulted.
        IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());

        if (authInfo == null || !authInfo.isAuthenticated()) {
            return false;
        }

        boolean shouldReAuth = false;
        IAuthHandler handler = null;

        // Handlers are asked in packed order, and the loop stops at the first IReAuthHandler that
        // answers true; handlers of other types are skipped.
        for (int index = 0; (index < m_handlers.length) && !shouldReAuth ; index++) {
            handler = m_handlers[index];

			if (handler instanceof IReAuthHandler) {
				shouldReAuth = ((IReAuthHandler) handler).shouldReAuth(request);
			}
        }
        return shouldReAuth;
    }

    /**
     * Handle authentication cycle for a given request.
     *
     * @param request
     * @return Authentication info gathered from the cycle.
     */
    @Override
	public IAuthInfo handleAuth(HttpServletRequest request) throws PortalException {
        IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());

        if (authInfo == null)
        {   // Default to be anonymous or privileged, but not yet authenticated
            // The new record is handed to AuthInfo.setAuthInfo before its fields are set; it
            // starts privileged and anonymous, named after the guest user and holding the guest
            // principal's directory ID.
            authInfo = createAuthInfo();
            AuthInfo.setAuthInfo(request.getSession(), authInfo);
            authInfo.setIsPrivilegedInfo(true);
            // Not yet authenticated, as determined by the first handler in the chain
            authInfo.setIsAnonymous(true);
            authInfo.setUserName(getAnonUserName());
            authInfo.setUserID( getAnonPrincipal().getDirectoryPrincipalID());
        }

        IAuthHandler handler = null;
        boolean handled = false;

	        // With no handlers at all, every request's auth info is marked authenticated and not
	        // anonymous, whatever it held before.
	        if (m_handlers.length == 0)
	        {
	            authInfo.setIsAnonymous(false);
	            authInfo.setAuthentication(true);
	        }
	        else
	        {
	            // Handlers run in packed order until one returns true from handle; a handler that
	            // throws ends the chain, but the finally block still closes its PerfUtil timing.
	            for (int index = 0; (index < m_handlers.length) && !handled ; index++)
	            {
	                handler = m_handlers[index];
	                if(logger.isDebugEnabled()) {
	                    logger.debug("invoking authHandler: " + handler.getComponentName());
	                }
	                PerfUtil.actionStart(handler.getPerfToken());
	                try {
	                	handled = handler.handle(request);
	                } finally {
	                	PerfUtil.actionEnd(handler.getPerfToken());
	                }
	           }
	        }

            // The object read or created at the start is returned; handled only ends the loop and
            // is not reported.
            return authInfo;
        }

        private String getAnonUserName()  throws PortalException
        {
        	// The guest name is looked up once from the "directorysystem" mechanics and cached in
        	// m_anonUser for later calls.
        	if (m_anonUser == null)
        	{
	            IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
	            IDirSystemMechanics dm = (IDirSystemMechanics) manager.getMechanics("directorysystem");
				m_anonUser = dm.getGuestUser().getName();
        	}

        	return m_anonUser;
        }

        private IDirPrincipal getAnonPrincipal()  throws PortalException
        {
        	// The principal is cached only when the guest thing is a DirSystem.ISystemPrincipal;
        	// otherwise m_anonPrincipal stays null, null is returned, and the next call repeats
        	// the lookup.
        	if (m_anonPrincipal == null)
        	{
	            IThingID id = (IThingID) PortalSystem.getPortalSystem().acquireURI("dir.guest.user");
	            IThing thing = id.getThing();
	            if (thing instanceof DirSystem.ISystemPrincipal) {
	            	IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
	            	m_anonPrincipal = dirSystem.getSystemDirectoryService().getDirQueryProvider().lookup(id);
	            }
        	}
        	return m_anonPrincipal;
        }

        @Override
        protected IComponent initComponent(IComponentData data, String baseName) throws PortalException,
                InitializationException {
            // The handler array is rebuilt after the inherited init, as after shutdown and after
            // each bind or unbind, so m_handlers follows m_components at that moment.
            IComponent component = super.initComponent(data, baseName);
            packHandlers();
            return component;
        }

        @Override
        protected void shutdownComponent(IComponent component, String key) {
            super.shutdownComponent(component, key);
            packHandlers();
        }

        /**
         * Pack handler array.
         */
        protected void packHandlers()
        {
            List<IAuthHandler> handlersList = new ArrayList<IAuthHandler>();
            Iterator it;
            IComponent next;


            // Only IAuthHandler values are kept from the map; a null map leaves the list empty, so
            // m_handlers becomes an empty array.
            if (m_components != null)
            {
                for (it = m_components.values().iterator(); it.hasNext();)
                {
                    next = (IComponent) it.next();

                    if (next instanceof IAuthHandler)
                    {
                        handlersList.add((IAuthHandler) next);
                    }
                }

                // Sorting is ascending by order hint. A handler whose scheme lookup fails or
                // returns null gets 100, so hints 10, none and 50 give the order 10, 50, then the
                // one without a scheme. Collections.sort is stable, so equal hints keep the map's
                // iteration order.
                Collections.sort(handlersList,
                                new Comparator<IAuthHandler>(){
                                    @Override
                                    public int compare(IAuthHandler o1, IAuthHandler o2) 
                                    {
                                       try {
                                           IAuthScheme scheme1 = null;
                                           try {
                                               scheme1 = am.getAuthScheme(o1.getComponentName());
                                           } catch(Exception e) {}
                                           IAuthScheme scheme2 = null;
                                           try {
                                               scheme2 = am.getAuthScheme(o2.getComponentName());
                                           } catch(Exception e) {}                                           
                                           int hint1 = (scheme1 == null) ? 100 : scheme1.getAuthSchemeOrderHint();
                                           int hint2 = (scheme2 == null) ? 100 : scheme2.getAuthSchemeOrderHint();
                                           return new Integer(hint1).compareTo(hint2);
                                       } catch(PortalException e) {
                                           // Reached only if getAuthSchemeOrderHint throws, since
                                           // getAuthScheme failures are swallowed above; the error
                                           // is logged and the pair is treated as equal.
                                           logger.warn(e.getMessage(), e);
                                       }
                                       return 0;
                                        
                                    }                
                });
            }

            // The list is built locally and assigned in one step, so m_handlers never refers to a
            // partly filled array.
            m_handlers = handlersList.toArray(new IAuthHandler [handlersList.size()]);
        }

        /**
         * Get auth info object from current session.
         * Returns null if it doesn't exist yet.
         *
         * @param session Associated http session.
         * @return IAuthInfo
         * @throws PortalException 
         */
		public IAuthInfo getAuthInfo(HttpSession session) throws PortalException
        {
            // Only reads the session; unlike handleAuth, it creates nothing when no info exists.
            return AuthInfo.getAuthInfo(session);
        }

        @Override
        public IAuthInfo createAuthInfo() throws PortalException
        {
            // A fresh record has no entries and all flags false; handleAuth then sets its
            // anonymous defaults.
            return new AuthInfoImpl();
        }
    }
