package com.talrero.portal.mech.access.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.wsclient.util.EqualsUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.IReportSummaryBean;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.ReportSummaryBean;
import com.talrero.portal.event.modify.permissions.ISetAcesEvent;
import com.talrero.portal.event.modify.permissions.ISetAuthSchemeEvent;
import com.talrero.portal.event.modify.permissions.ISetOwnerEvent;
import com.talrero.portal.event.modify.permissions.ISetPolicyEvent;
import com.talrero.portal.event.modify.permissions.impl.SetAcesEvent;
import com.talrero.portal.event.modify.permissions.impl.SetAuthSchemeEvent;
import com.talrero.portal.event.modify.permissions.impl.SetOwnerEvent;
import com.talrero.portal.event.modify.permissions.impl.SetPolicyEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.IAuthChallengeResponse;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.mech.access.ISecurityRealmMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.access.IPolicyProvider;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IAccessService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.access.IAcl;
import com.talrero.portal.service.meta2.access.IAclItem;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.service.view.impl.ListView;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mechanics for dealing with access rights, ACL's and user capabilities.
 * Computed access information is stored in an access cache.
 */
@Component(service = {IAccessMechanics.class, IMechanics.class}, property = {"name:String=access", "category:String=access", "framework.access.right.names:String=config:/rightName.properties"}, immediate=true)
public class AccessMechanics extends Mechanics implements IAccessMechanics {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/* Simple key class for the right names cache. Normalizes strings to lower case
	 * so lookups are case insensitive.
	 */
	private static class RightNamesCacheKey {
		/**
		 * Constructor for RightNamesCacheKey objects.
		 * @param rightName	right name (Case Insensitive)
		 * @param xtypeName xtype name of container for rightName (Case Insensitive)
		 */
		public RightNamesCacheKey(String rightName, String xtypeName) {
			// Both parts are lower-cased here so that equals and hashCode see normalized values
			// and lookups ignore case; a null part stays null and matches only another null.
			this.rightName = rightName == null?null:rightName.toLowerCase();
			this.xtypeName = xtypeName==null?null:xtypeName.toLowerCase();
		}
		
		/**
		 * true if the other object is an identical rights cache key object.
		 * @param obj	object to test for equality.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			RightNamesCacheKey other = (RightNamesCacheKey) obj;
			if (rightName == null) {
				if (other.rightName != null) return false;
			} else if (!rightName.equals(other.rightName)) return false;
			if (xtypeName == null) {
				if (other.xtypeName != null) return false;
			} else if (!xtypeName.equals(other.xtypeName)) return false;
			return true;
		}
		
		/**
		 * Generate suitable hashcode.
		 */
		@Override
		public int hashCode() {
			// Standard 31-based hash over the two normalized fields, consistent with equals; a
			// null field contributes 0.
			final int prime = 31;
			int result = 1;
			result = prime * result + (rightName == null ? 0 : rightName.hashCode());
			result = prime * result + (xtypeName == null ? 0 : xtypeName.hashCode());
			return result;
		}

		String rightName;		//Normalized right name string
		String xtypeName;		//Normalized xtypename string
	}
	/**
	 * Name of the alias that points to the authentication scheme folder container.
	 */
	public static final String AUTH_SCHEME_FOLDER_ALIAS = "folder.auth.schemes";

	/**
	 * Name of alias that can be defined to point to the desired default auth
	 * scheme object.
	 */
	public static final String DEFAULT_AUTH_SCHEME = "auth.scheme.default";

	/**
	 * Initialize the mechanics only.
	 */
	public AccessMechanics() {
		super();
	}

	/**
	 * Default auth scheme object used to return the default challenge response
	 * if one was never defined.
	 */
	protected DefaultAuthScheme m_defaultAuthScheme = new DefaultAuthScheme();

	/**
	 * Flag to indicate whether the default auth alias has been set (true) or not (false).
	 */
	protected boolean m_defaultAliasExists = false;

	/**
	 * Type of access to set.
	 */
	protected final static int SET_ACCESS_TYPE = 0;

	/**
	 * Type of access to remove.
	 */
	protected final static int REMOVE_ACCESS_TYPE = 1;
	
	/**
	 * Type of authentication to set.
	 */
	protected final static int SET_AUTH_TYPE = 3;
	
	/**
	 * Object containing the various right names for different META object types
	 */
	protected Map<RightNamesCacheKey, Integer> m_rightNamesCache = new HashMap<RightNamesCacheKey, Integer>();

	/**
	 * Security realm cache for storing/managing opaque objects representing the
	 * thingIDs for the security realm.
	 */
	protected SecurityRealmCache m_securityRealmCache = null;

	/** The ACE cache */
	protected AccessCache m_accessCache = null;	

	/** Cache System Default Language */
	protected String      m_systemLang = "en"; 

	/**
     * Bind the cache manager and retrieve the AccessCache implementation class.
     * 
     * @param cacheMgr the cache manager
     */
    @Reference
    protected void bindCacheManager(ICacheManager cacheMgr) {
    		if(logger.isTraceEnabled()) {
    			logger.trace("Bound ICacheManager");
    		}
        // The cache manager must return an AccessCache under the name "AccessCache", or this cast
        // fails at bind time. Every later use of the access cache is guarded for null because
        // unbind clears it.
        m_accessCache = (AccessCache) cacheMgr.getCache("AccessCache");
    }

    /**
	 * On service unbind Done.
	 */
    protected void unbindCacheManager(ICacheManager cacheMgr) {
		if(logger.isTraceEnabled()) {
			logger.trace("Unbound ICacheManager");
		}
        m_accessCache = null;
    }
    
    /**
	 * On service bind bind the Global Provider.
	 */
    @Reference
    protected void bindGlobalProvider(IGlobalProvider globalProvider) {
    		if(logger.isTraceEnabled()) {
    			logger.trace("Bound IGlobalProvider");
    		}
		// Only the language part of the system locale is kept; it is used to compare auth scheme
		// names in getAuthScheme.
		m_systemLang = globalProvider.getPortalSystemLocale().getLanguage();
	}

    /**
	 * On service unbind Done.
	 */
    protected void unbindGlobalProvider(IGlobalProvider globalProvider) {
		if(logger.isTraceEnabled()) {
			logger.trace("Unbound IGlobalProvider");
		}
    		// Falls back to "en" once the global provider goes away.
    		m_systemLang = "en";
	}
    
    /**
	 * On service bind Done.
	 */
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
    	if(logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
    }    
    
	/**
	 * OSGI activation as part of an OSGI service component.
	 * 
	 * @param config Service configuration properties.
	 */
    @Override
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

    @Override
    @Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Initialize component.
	 * 
	 * @throws InitializationException initialization errors.
	 */
	public void init(IComponentData componentData, String phase) throws InitializationException {
        super.init(componentData, phase);
        // Built-in right names with no xtype, mapping each name to its right value. Several names
        // share a value, for example MODIFY and PORTLET_MODIFY_PROPERTIES_INSTANCE both map to 4.
        // Lookups by name resolve these without touching the repository.
        m_rightNamesCache.put(new RightNamesCacheKey("READ", null), new Integer(0));
        m_rightNamesCache.put(new RightNamesCacheKey("MODIFY", null), new Integer(4));
        m_rightNamesCache.put(new RightNamesCacheKey("DELETE", null), new Integer(7));
        m_rightNamesCache.put(new RightNamesCacheKey("MODIFY_PERMISSION", null), new Integer(6));
        m_rightNamesCache.put(new RightNamesCacheKey("CREATE_ITEM", null), new Integer(2));
        m_rightNamesCache.put(new RightNamesCacheKey("CREATE_CONTAINER", null), new Integer(1));
        m_rightNamesCache.put(new RightNamesCacheKey("CREATE_REFERENCE", null), new Integer(3));
        m_rightNamesCache.put(new RightNamesCacheKey("MODIFY_REFERENCE", null), new Integer(5));
        m_rightNamesCache.put(new RightNamesCacheKey("DELETE_REFERENCE", null), new Integer(8));
        m_rightNamesCache.put(new RightNamesCacheKey("PORTLET_MODIFY_PROPERTIES_INSTANCE", null), new Integer(4));
        m_rightNamesCache.put(new RightNamesCacheKey("PORTLET_MODIFY_PROPERTIES_USER", null), new Integer(8));
        
        // The realm cache is registered as a synchronous policy-change listener so that cached
        // realm lookups are updated when a policy is set. shutdown removes the same instance
        // before clearing the field.
        m_securityRealmCache = new SecurityRealmCache(this);

        ISetPolicyEvent.SynchronousListeners.add(m_securityRealmCache);        
    }

    /**
	 * Shutdown processing.
	 */
	@Override
	public void shutdown() {
        // Deregistration has to happen before the field is nulled below, or the listener could not
        // be removed.
        ISetPolicyEvent.SynchronousListeners.remove(m_securityRealmCache);

        if (m_rightNamesCache != null) m_rightNamesCache.clear();
        m_securityRealmCache = null;
		super.shutdown();
	}

	/**
	 * @see IAccessMechanics#getAclView(IThingID
	 *      itemID)
	 */
	public IListView<IAceView> getAclView(IThingID itemID) throws PortalException {
		IAccessService as = itemID.getMetaContext().getAccessService();
		IAcl acl = as.getAclView(itemID);
		IListView<IAceView> result = new SimpleListView<IAceView>();

		List<IAclItem> aclList = acl.list();
		for (int i = 0; i < aclList.size(); i++) {
			IAclItem aclItem = aclList.get(i);

			result.add(new AceView(aclItem.getAce()));
		}
		return result;
	}

	/**
	 * @see IAccessMechanics#getAccess(IThingID
	 *      itemID, IThingID userID, Map capabilities)
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	public int getAccess(IThingID itemID, IThingID userID, Map<?, ?> capabilities) throws PortalException {
		IRightSet rightSet = getAccessEx(itemID, userID);
		// Masks the result to its low 9 bits, 0x1ff = 511, which cover right values 0 through 8 as
		// seeded in init. Example: a set holding rights 0, 4 and 9 has the int value 1 + 16 + 512
		// = 529, and 529 & 511 = 17, so right 9 is dropped.
		return rightSet.toInt() & 0x1ff;
	}

	/**
	 * Retrieve the security realm object that controls access to the specified
	 * thing.
	 * 
	 * @param itemID
	 *            The thing to look up the security realm for.
	 * @return IThingID The IThingID (or null) which identifies the security
	 *         realm object that controls the specified thing IThingID.
	 */
	public IThingID getSecurityRealm(IThingID itemID) throws PortalException {
		// The cache stores NULL_SECURITY_REALM as a marker for "looked up, no realm", because a
		// plain null from get() means "not cached". Without the marker every item with no realm
		// would hit the access service on each call.
		IThingID securityRealmID = null;
		Object found = null;
		if (m_securityRealmCache != null) {
			found = m_securityRealmCache.get(itemID);
		}
		if (found == null) {
			IAccessService accessService = itemID.getMetaContext().getAccessService();
			securityRealmID = accessService.getSecurityRealm(itemID);
			if (m_securityRealmCache != null) {
				if(securityRealmID!=null) {	
					m_securityRealmCache.put(itemID, securityRealmID);
				}else {	
					m_securityRealmCache.put(itemID, SecurityRealmCache.NULL_SECURITY_REALM);
				}
			}
		} else if(found==SecurityRealmCache.NULL_SECURITY_REALM) {
			securityRealmID=null;
		}else {				
			securityRealmID = (IThingID) found;
		}
		return securityRealmID;
	}

    // An empty or unset "upgradePhase" system property means normal operation; any non-empty value
    // returns an empty list and does not touch the access service.
    public IThingIDList listSecurityRealmObjects(IThingID securityRealmID) throws PortalException {
        //While the "upgradePhase" property is set, the security realm storage may not be available yet,
        //so an empty list is returned instead.
        if(StringTools.isEmpty(System.getProperty("upgradePhase"))) {
            IAccessService accessService = securityRealmID.getMetaContext().getAccessService();
            return accessService.listSecurityRealmObjects(securityRealmID);
        }
        else {
            return new ThingIDList();
        }
	}

    /**
     * Retrieve multiple access levels.
     * 
     * @param thingIDList A list of thing IDs
     * @param userID The UserID to use in access checking.
     * @param capabilities The local system's capability data.
     * 
     * @return int[] Each object is an int representing an calculated access code for the corresponding thingID in the list.
     * 
     * @see getAccess
     */
    @Deprecated
    @SuppressWarnings("deprecation")
	public int [] getAccessList(IThingIDList thingIDList, IThingID userID, Map<?, ?> capabilities) throws PortalException {
        int [] results = new int[thingIDList.size()];
        for(int index = 0; index < results.length; index++) {
            IThingID thingID = thingIDList.getThingID(index);
            IAccessMechanics am = (IAccessMechanics)getManager().getMechanics(thingID);
            results[index] = am.getAccess(thingID, userID, capabilities);
        }
        return results;
    }
	/**
	 * @see IAccessMechanics#checkAccess(IThingID
	 *      itemID, IThingID userID, int rights, Map capabilities)
	 */
    @Deprecated
    @SuppressWarnings("deprecation")	
	public void checkAccess(IThingID itemID, IThingID userID, int rights, Map<?, ?> capabilities) throws PortalException {
		int access = getAccess(itemID, userID, capabilities);

		// Every requested bit must be present. Example: rights = 0b10001 (values 0 and 4), access
		// = 0b00001 gives 0b00001, which is not equal to rights, so the call throws.
		if ((access & rights) != rights) {
			throw new PortalAccessException(Mech.class, "POP.003.0025", userID, itemID);
		}
	}

	/**
	 * @see IAccessMechanics#canSetAccess(IThingID, IThingID, boolean)
	 */
	public boolean canSetAccess(IThingID itemID, IThingID userID, boolean recursive) throws PortalException {
		return canModifyAccess(itemID, userID, recursive, SET_ACCESS_TYPE);
	}

	/**
	 * @see IAccessMechanics#checkSetAccess(IThingID,
	 *      IThingID, boolean)
	 */
	public void checkSetAccess(IThingID itemID, IThingID userID, boolean recursive) throws PortalException,
			PortalAccessException {
		if (!canSetAccess(itemID, userID, recursive)) {
			throw new PortalAccessException(Mech.class, "POP.003.0075", userID, itemID);
		}
	}

	/**
	 * @see IAccessMechanics#canRemoveAccess(IThingID, IThingID, boolean)
	 */
	public boolean canRemoveAccess(IThingID itemID, IThingID userID, boolean recursive) throws PortalException {
		return canModifyAccess(itemID, userID, recursive, REMOVE_ACCESS_TYPE);
	}

	/**
	 * @see IAccessMechanics#checkRemoveAccess(IThingID, IThingID, boolean)
	 */
	public void checkRemoveAccess(IThingID itemID, IThingID userID, boolean recursive) throws PortalException,
			PortalAccessException {
		if (!canRemoveAccess(itemID, userID, recursive)) {
			throw new PortalAccessException(Mech.class, "POP.003.0076", userID, itemID);
		}
	}
	
	/**
	 * @see IAccessMechanics#canSetAuthentication(IThingID itemID, IThingID userID, boolean recursive)
	 */
	public boolean canSetAuthentication(IThingID itemID, IThingID userID, boolean recursive) throws PortalException {
		return canModifyAccess(itemID, userID, recursive, SET_AUTH_TYPE);
	}
	
	/**
	 * @see IAccessMechanics#checkSetAuthentication(IThingID itemID, IThingID userID, boolean recursive)
	 */
	public void checkSetAuthentication(IThingID itemID, IThingID userID, boolean recursive) throws PortalException, PortalAccessException {
	    if (!canSetAuthentication(itemID, userID, recursive)) {
			throw new PortalAccessException(Mech.class, "POP.003.0077", userID, itemID);
		}	
	}

	/**
	 * Determines if a user has permission to set the owner of a thing.
	 * 
	 * @param itemID The thingID to evaluate.
	 * @param userID The user's identity to verify.
	 * @return boolean Whether the user has correct permission.
	 */
	public boolean canSetOwner(IThingID itemID, IThingID userID) throws PortalException {
		IRightSet rights = getAccessEx(itemID, userID);
		return rights.hasRight(6);	//MODIFY_PERMISSION
	}

	/**
	 * Verifies that a user has permission to set the owner of a thing.
	 * 
	 * @param itemID The thingID to evaluate.
	 * @param userID The user's identity to verify.
	 */
	public void checkSetOwner(IThingID itemID, IThingID userID) throws PortalException, PortalAccessException {
		if (!canSetOwner(itemID, userID)) {
			throw new PortalAccessException(Mech.class, "POP.003.0078", userID, itemID);
		}
	}

	/**
	 * Fires an ISetACesEvent synchronously. This will fire the synchronous
	 * event with a recursive set to false. <br>
	 * This method should only be used where there is an operational benefit or
	 * requirement to invoking the setAces() service method on the
	 * IAccessService directly. Otherwise, it behaves the same as the
	 * setAces(IThingID, List, boolean, int, int, int) method defined in this
	 * class.
	 * 
	 * @param itemID The thingID to evaluate.
	 * @param userID The user's identity to verify.
	 * @param scope Scope of the operation.
	 * @param principalIDs The ids of the principals to be granted access.
	 * 
	 * @see com.talrero.portal.service.meta2.access.IAccessService#setAces
	 *      (com.talrero.portal.service.meta2.thing.IThingID, java.util.List,
	 *      boolean)
	 */
	public void fireSetAccessEvent(IThingID itemID, IThingID userID, int scope, List<? extends IURI> principalIDs)
			throws PortalException {
		ISetAcesEvent setAcesEvent = new SetAcesEvent(itemID, userID, scope, SET_ACCESS_TYPE, principalIDs, false);
		setAcesEvent.raise();
	}

	/**
	 * Fires an ISetACesEvent synchronously. This will fire the synchronous
	 * event with the recursive value that is passed in.
	 * 
	 * This method should only be used where there is an operational benefit or
	 * requirement to invoking the setAces() service method on the
	 * IAccessService directly. Otherwise, it behaves the same as the
	 * setAces(IThingID, List, boolean, int, int, int) method defined in this
	 * class.
	 * 
	 * @param itemID The thingID to evaluate.
	 * @param userID The user's identity to verify.
	 * @param scope Scope of the operation.
	 * @param principalIDs The ids of the principals to be granted access.
	 * @param recursive Defines whether the operation is recursive. It should be
	 *            set to true if scope equals FROZEN or NET, false otherwise.
	 * 
	 * @see com.talrero.portal.service.meta2.access.IAccessService#setAces
	 *      (com.talrero.portal.service.meta2.thing.IThingID, java.util.List,
	 *      boolean)
	 */
	public void fireSetAccessEvent(IThingID itemID, IThingID userID, int scope, List<? extends IURI> principalIDs,
			boolean recursive) throws PortalException {
		ISetAcesEvent setAcesEvent = new SetAcesEvent(itemID, userID, scope, SET_ACCESS_TYPE, principalIDs, recursive);
		setAcesEvent.raise();
	}
	
	/**
	 * Fires an ISetPolicyEvent synchronously.
	 * @param itemID 		The policy object to be applied
	 * @param userID 		The user's identity to verify
	 * @param policyID		The policy object
	 * @param recursive 	Recursive flag (true, false)
	 */
	public void fireSetSecurityRealmEvent(IThingID itemID, IThingID userID, IThingID policyID, boolean recursive) throws PortalException {
		ISetPolicyEvent setPolicyEvent = new SetPolicyEvent(itemID, userID, policyID, 512, SET_ACCESS_TYPE, recursive);
		setPolicyEvent.raise();
	}

	/**
	 * Fires an ISetPolicyEvent synchronously.
	 * @param itemID 		The policy object to be removed
	 * @param userID 		The user's identity to verify
	 * @param recursive 	Recursive flag (true, false)
	 */
	public void fireRemoveSecurityRealmEvent(IThingID itemID, IThingID userID, IThingID policyID, boolean recursive) throws PortalException {
		ISetPolicyEvent setPolicyEvent = new SetPolicyEvent(itemID, userID, policyID, 512, REMOVE_ACCESS_TYPE, recursive);
		setPolicyEvent.raise();
	}

	/**
	 * Fires an ISetACesEvent synchronously.
	 * This will fire the synchronous event with a recursive set to false.  It only has the operational 
	 * benefit over the setAces(IThingID,IThingIDList,int,int,int) method if the setAces())service method
	 * on the IAccessService is overridden to provide some other kind of functionality than what is 
	 * available in the implementation.
	 * 
	 * @see com.talrero.portal.service.meta2.access.IAccessService#setAces(com.talrero.portal.service.meta2.thing.IThingID, java.util.List, boolean)
	 *
	 */
	public void fireRemoveAcccesEvent(IThingID itemID, IThingID userID, int scope,  List<? extends IURI> principalIDs) throws PortalException{
		ISetAcesEvent setAcesEvent = new SetAcesEvent(itemID, userID, scope, REMOVE_ACCESS_TYPE, principalIDs, false  );
		setAcesEvent.raise();
	}

	/**
	 * Fires an ISetACesEvent synchronously.
	 * This will fire the synchronous event with the recursive value that is passed in.
	 * 	 
	 * @see com.talrero.portal.service.meta2.access.IAccessService#setAces(com.talrero.portal.service.meta2.thing.IThingID, java.util.List, boolean)
	 *
	 */
	public void fireRemoveAcccesEvent(IThingID itemID, IThingID userID, int scope, List<? extends IURI> principalIDs, boolean recursive) throws PortalException{	
		ISetAcesEvent setAcesEvent = new SetAcesEvent(itemID, userID, scope, REMOVE_ACCESS_TYPE, principalIDs, recursive  );        
		setAcesEvent.raise();		
	}

	/**
	 * Fires an ISetAuthSchemeEvent synchronously. This will fire the
	 * synchronous event with a recursive set to false. <br>
	 * This method should only be used where there is an operational benefit or
	 * requirement to invoking the setAuthScheme() service method on the
	 * IAccessService directly. Otherwise, it behaves the same as the
	 * setAuthScheme(IThingID, String, boolean) method defined in this class.
	 * 
	 * @param itemID The thingID to evaluate.
	 * @param userID The user's identity to verify.
	 * @param scope Scope of the operation.
	 * @param scheme Scheme.
	 * 
	 * @see com.talrero.portal.service.meta2.access.IAccessService#setAuthScheme
	 *      (com.talrero.portal.service.meta2.thing.IThingID, String,
	 *      boolean)
	 */
	public void fireSetAuthenticationEvent(IThingID itemID, IThingID userID, int scope, String scheme)
			throws PortalException {
		ISetAuthSchemeEvent setAuthSchemeEvent = new SetAuthSchemeEvent(itemID, userID, scope, scheme, false);
		setAuthSchemeEvent.raise();
	}

	/**
	 * Fires an ISetAuthSchemeEvent synchronously. This will fire the
	 * synchronous event with the recursive value that is passed in.
	 * 
	 * This method should only be used where there is an operational benefit or
	 * requirement to invoking the setAuthScheme() service method on the
	 * IAccessService directly. Otherwise, it behaves the same as the
	 * setAuthScheme(IThingID, String, boolean) method defined in this class.
	 * 
	 * @param itemID The thingID to evaluate.
	 * @param userID The user's identity to verify.
	 * @param scope Scope of the operation.
	 * @param scheme Scheme.
	 * @param recursive Defines whether the operation is recursive. It should be
	 *            set to true if scope equals FROZEN or NET, false otherwise.
	 * 
	 * @see com.talrero.portal.service.meta2.access.IAccessService#setAuthScheme
	 *      (com.talrero.portal.service.meta2.thing.IThingID, String,
	 *      boolean)
	 */
	public void fireSetAuthenticationEvent(IThingID itemID, IThingID userID, int scope, String scheme, boolean recursive)
			throws PortalException {
		ISetAuthSchemeEvent setAuthSchemeEvent = new SetAuthSchemeEvent(itemID, userID, scope, scheme, recursive);
		setAuthSchemeEvent.raise();
	}
	
	/**
	 * Fires an ISetOwnerEvent synchronously. This will fire the synchronous
	 * event with a recursive set to false. <br>
	 * This method should only be used where there is an operational benefit or
	 * requirement to invoking the setOwner() service method on the
	 * IAccessService directly. Otherwise, it behaves the same as
	 * setOwner(IThingID, IThingID, boolean) method defined in this class.
	 * 
	 * @param itemID The thingID to evaluate.
	 * @param userID The user's identity to verify.
	 * @param scope Scope of the operation.
	 * @param newOwnerID New owner's ID.
	 * @param oldOwnerID Old owner's ID.
	 * 
	 * @see com.talrero.portal.service.meta2.access.IAccessService#setOwner
	 *      (com.talrero.portal.service.meta2.thing.IThingID, String,
	 *      boolean)
	 */
	public void fireSetOwnerEvent(IThingID itemID, IThingID userID, int scope, IThingID newOwnerID, IThingID oldOwnerID)
			throws PortalException {
		ISetOwnerEvent setOwnerEvent = new SetOwnerEvent(itemID, userID, scope, oldOwnerID, newOwnerID, false);
		setOwnerEvent.raise();
	}

	/**
	 * Fires an ISetOwnerEvent synchronously. This will fire the synchronous
	 * event with the recursive value that is passed in.
	 * 
	 * This method should only be used where there is an operational benefit or
	 * requirement to invoking the setOwner() service method on the
	 * IAccessService directly. Otherwise, it behaves the same as
	 * setOwner(IThingID, IThingID, boolean) method defined in this class.
	 * 
	 * @param itemID The thingID to evaluate.
	 * @param userID The user's identity to verify.
	 * @param scope Scope of the operation.
	 * @param newOwnerID New owner's ID.
	 * @param oldOwnerID Old owner's ID.
	 * @param recursive Defines whether the operation is recursive. It should be
	 *            set to true if scope equals FROZEN or NET, false otherwise.
	 * 
	 * @see com.talrero.portal.service.meta2.access.IAccessService#setOwner
	 *      (com.talrero.portal.service.meta2.thing.IThingID, String,
	 *      boolean)
	 */
	public void fireSetOwnerEvent(IThingID itemID, IThingID userID, int scope, IThingID newOwnerID, IThingID oldOwnerID,
			boolean recursive) throws PortalException {
		ISetOwnerEvent setOwnerEvent = new SetOwnerEvent(itemID, userID, scope, oldOwnerID, newOwnerID, recursive);
		setOwnerEvent.raise();
	}

	

	/**
	 * @see IAccessMechanics#removeAces(IThingID,
	 *      List, boolean)
	 */
	public void removeAces(IThingID itemID, List<? extends IURI> principalIds, boolean recursive)
			throws PortalException {
        // An auth level of 1 is reset to 0 before any ACE change; see authLevelCheck.
        authLevelCheck(itemID);
		IAccessService access = itemID.getMetaContext().getAccessService();

		List<IAce> aces = new ArrayList<IAce>(principalIds.size());

		for (int i = 0; i < principalIds.size(); i++) {
			IURI uri = (IURI) principalIds.get(i);
			IThingID principalId = null;
			if (uri instanceof IThingID) {
				principalId = (IThingID) uri;
			} else {
				IPrincipalMechanics principalMech = (IPrincipalMechanics) (getManager().getMechanics("principal"));
				principalId = principalMech.getPrincipalThingID(uri);
			}
			// Removal needs only the principal, so each ACE is built with no rights at all.
			IAce ace = access.newAce(principalId, IAccessRight.NO_RIGHTS, IAccessRight.NO_RIGHTS,
					IAccessRight.NO_RIGHTS);
			aces.add(ace);
		}

		access.removeAces(itemID, aces, recursive);

		// Invalidates the item's cached rights, and its descendants' rights when recursive, so
		// later checks see the change.
		if (m_accessCache != null) {
			m_accessCache.invalidate(itemID, recursive, false);
		}
	}

	/**  
	 * This method has been deprecated by methods using the generic IRightSet/RightSet interfaces/classes.
	 * 
	 * @deprecated
	 * 
     * Sets access for a list of principals.
     *
     * @param principalIDs The ids of the principals to be granted access.
     * @param recursive    Grant access on descendants of the thingID.
     * @param grant        Standard rights granted by this operation.
     * @param deny         Standard rights denied by this operation.
     * @param exclusive    Standard rights exp. If a user belongs to several
     *                     principals and only one of them has this right,
     *                     the user will have this right granted.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
	public void setAces(IThingID itemID, List<? extends IURI>principalIDs, boolean recursive, int grant,int deny, int exclusive) throws PortalException {
        setAcesEx(itemID, principalIDs, recursive, new RightSet(grant), new RightSet(deny), new RightSet(exclusive));
    }

    @Override
    public void cloneAces(IThingID sourceID, IThingID targetID) throws PortalException {
        // The target's ACEs are removed first so that the result is an exact copy of the source
        // ACL and not a merge with what the target had.
        IAccessService access = sourceID.getMetaContext().getAccessService();
        
        // remove existing aces from target
        IAcl oldAcl = access.getAclView(targetID);
        access.removeAces(targetID, toAceList(oldAcl), false);
        
        // make copy
        IAcl acl = access.getAclView(sourceID);
        access.setAces(targetID, toAceList(acl), false);
        
        if (m_accessCache != null) {
            // Only the target changed, so only its cache entry is invalidated, without
            // descendants.
            m_accessCache.invalidate(targetID, false, false);
        }
    }
    
	/**
	 * Remove the security realm (policy) from the specified object. Removing 
	 * the policy has the effect of "removing" the object(s) from any security realm, as 
	 * policies are the link to a security realm.
	 * 
	 * @param itemID	The object to have the security realm (policy) removed
	 * @param policyID	The security realm (policy) object to be removed 
	 * @param recursive	Force security realm (policy) removal on descendants of specified object
	 */
	public void removeSecurityRealm(IThingID itemID, IThingID policyID, boolean recursive) throws PortalException {
        //While the "upgradePhase" property is set, the security realm storage may not be available yet,
        //so nothing is removed.
        if(StringTools.isEmpty(System.getProperty("upgradePhase"))) {
            IAccessService accessService = itemID.getMetaContext().getAccessService();
            accessService.removeSecurityRealm(itemID, recursive);
            if (m_securityRealmCache != null) {
                m_securityRealmCache.invalidatePolicy(itemID, recursive);
            }
        }
	}

	/**
     * Sets a policy for the specified object and, if recursive, for all its descendants
     * based on a specified security realm (policy object) setting.
     *
     * @param itemID The thing ID to be applied.
     * @param policyID	The security realm (policy) object to be applied.
     * @param recursive Apply to descendants of the thingID. It should be set to true
     * 					if scope equals frozen or net, false otherwise.
     */
	public void setSecurityRealm(IThingID itemID, IThingID policyID, boolean recursive) throws PortalException  {
		IAccessService accessService = itemID.getMetaContext().getAccessService(); 
		accessService.setSecurityRealm(itemID, policyID, recursive);
        // Realm cache entries for the item, and for its descendants when recursive, are dropped so
        // getSecurityRealm asks the access service again.
        if (m_securityRealmCache != null) {
            m_securityRealmCache.invalidatePolicy(itemID, recursive);
        }
	}
	
    /**
     * Sets a policy for the specified object and, if recursive, for all its descendants
     * based on a specified security realm (policy object) setting, which takes into account
     * whether or not overwriting is allowed.
     *
     * @param itemID The thing ID to be applied.
     * @param policyID	The security realm (policy) object to be applied.
     * @param recursive Apply to descendants of the thingID. It should be set to true
     * 					if scope equals frozen or net, false otherwise.
     * @param disableOverwrite true means freeze and leave in its current state, otherwise overwrite
     */
	public void setSecurityRealm(IThingID itemID, IThingID policyID, boolean recursive, boolean disableOverwrite) throws PortalException {
		IAccessService accessService = itemID.getMetaContext().getAccessService(); 
		accessService.setSecurityRealm(itemID, policyID, recursive, disableOverwrite);
        if (m_securityRealmCache != null) {
            m_securityRealmCache.invalidatePolicy(itemID, recursive);
        }
	}

    // Resets a resource with auth level 1 back to auth level 0 before its access is changed.
    protected void authLevelCheck(IThingID thingID) throws PortalException {
        IThing thing = thingID.getThing();
        // Only level 1 is reset to 0; owner and style are passed back unchanged so that only the
        // auth level changes.
        if (thing.getAuthLevel() == 1) {
            thing.setThingInfo(thing.getOwnerID(), thing.getStyleID(), 0);
        }
    }
    
	/**
	 * Determines if the userID can set the security realm on the target itemID( and if recursive)
	 * all of its descendants.
	 * @param itemID	The object to have the security realm (policy) set
	 * @param userID 	The user's identity to verify.
	 * @param policyID	The policy object to be applied.
	 * @param recursive	check descendants of specified object too?
	 * 
	 * @return boolean Whether the user has correct permission.
	 */
	public boolean canSetSecurityRealm(IThingID itemID, IThingID userID, IThingID policyID, boolean recursive) throws PortalException {
		return canModifyAccess(itemID, userID, recursive, SET_ACCESS_TYPE);
	}
	/**
	 * Checks if the userID can set the security realm on the target itemID( and if recursive)
	 * all of its descendants.
	 * @param itemID	The object to have the security realm (policy) set
	 * @param userID 	The user's identity to verify.
	 * @param policyID	The policy object to be applied.
	 * @param recursive	check descendants of specified object too?
	 */
	public void checkSetSecurityRealm(IThingID itemID, IThingID userID, IThingID policyID, boolean recursive) throws PortalException, PortalAccessException {
		if (!canSetSecurityRealm(itemID, userID, policyID, recursive)) {
			throw new PortalAccessException(Mech.class, "POP.003.0143", userID, itemID);
		}
	}
	/**
	 * Determines if the userID can remove the security realm on the target itemID( and if recursive)
	 * all of its descendants.
	 * @param itemID	The object to have the security realm (policy) removed
	 * @param userID 	The user's identity to verify.
	 * @param recursive	force security realm (policy) removal on descendants of specified object?
	 * 
	 * @return boolean Whether the user has correct permission.
	 */
	public boolean canRemoveSecurityRealm(IThingID itemID, IThingID userID, boolean recursive) throws PortalException {
		return canModifyAccess(itemID, userID, recursive, REMOVE_ACCESS_TYPE);
	}
	/**
	 * Checks if the userID can remove the security realm on the target itemID( and if recursive)
	 * all of its descendants.
	 * @param itemID	The object to have the security realm (policy) removed
	 * @param userID 	The user's identity to verify.
	 * @param recursive	force security realm (policy) removal on descendants of specified object?
	 */
	public void checkRemoveSecurityRealm(IThingID itemID, IThingID userID, boolean recursive) throws PortalException, PortalAccessException {
		if (!canRemoveSecurityRealm(itemID, userID, recursive)) {
			throw new PortalAccessException(Mech.class, "POP.003.0144", userID, itemID);
		}
	}
	/**
	 * @see IAccessMechanics#checkAccessEx(IThingID,IThingID,IRightSet)
	 */
    public void checkAccessEx(IThingID itemID, IThingID userID, IRightSet rightSet) throws PortalException {
    	IRightSet checkRights = getAccessEx(itemID, userID);

    	if (!checkRights.hasAllRights(rightSet)) {
			throw new PortalAccessException(Mech.class, "POP.003.0025", userID, itemID);
		}
    }
	
	
	
	/**
	 * @see IAccessMechanics#getAccessEx(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID)
	 */
	public IRightSet getAccessEx(IThingID itemID, IThingID userID) throws PortalException {
		// Null IDs give no rights rather than an exception, so callers can pass an unresolved user
		// or item.
		if ( userID == null || itemID == null ){
			return IAccessRight.NO_RIGHTS;
		}

		// The admin user bypasses the cache, the state check and the realm lookup entirely, and
		// always gets every right.
		if (userID != null && userID.equals(itemID.getMetaContext().getUserService().getAdminUserID()))
			return IAccessRight.ALL_RIGHTS;
		
		//Try pulling from cache
		IRightSet rights = null;
		if (m_accessCache != null) {
			rights = m_accessCache.get(itemID, userID);
		}
		
		// A cached entry wins over every later check, including the item state and admin role,
		// until the cache is invalidated for this item or user.
		if (rights != null) return rights;
		
		rights = IAccessRight.NO_RIGHTS;
		if (!itemID.isValid() || !userID.isValid()) return rights;

		IThing item = itemID.getThing();
		if (item == null) {
			logger.warn("Null thing detected for thingId: " + itemID);
			return rights;
		}
		
		//If the item is not currently available (state 1), no rights are granted to any user
		if (item.getState() != 1) {
			return rights;
		}


		boolean isCachable = true;
		{
			IThingID securityRealmID = getSecurityRealm(itemID);
			Object object = null;
	
			if (securityRealmID != null) {
				// Mechanics are looked up by the realm ID, and only a realm whose mechanics
				// implement ISecurityRealmMechanics hands the decision to its policy provider; any
				// other realm, or no realm, falls back to the item's own ACL in the access
				// service.
				object = getManager().getMechanics(securityRealmID);
			}
	
			if (object != null && object instanceof ISecurityRealmMechanics) {
				ISecurityRealmMechanics sm = (ISecurityRealmMechanics) object;
	
				IPolicyProvider pp = sm.getPolicyProvider(securityRealmID);
				IThingID policyConfigID = sm.getPolicyProviderConfigID(securityRealmID);
				// The provider decides whether its answer may be cached; when it says no, the
				// result is still returned but never stored, so every call asks the provider
				// again.
				isCachable = pp.isCacheable();
				rights = pp.getAccessEx(policyConfigID, itemID, userID);
			} else {
				IAccessService access = itemID.getMetaContext().getAccessService();
				rights = access.getAccess(itemID, userID, access.getAllRights());
			}
		}

		//If the current context belongs to this user, take the admin status from the session,
		//otherwise check the directory for an admin role
		IContext context = ContextFactory.acquireContext(false);	
		// When the context belongs to the user being checked, only the session's admin flag can
		// raise the rights, and the directory is not consulted. For any other user the directory
		// decides, and a principal it cannot find loses even the rights the ACL or policy granted.
		if(context != null && context.getUserID() != null && context.getUserID().equals(userID)) {
			if (context.isAdminSession()) rights = IAccessRight.ALL_RIGHTS;
		}
		else {
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(userID);
			if (dirPrincipal == null) {
                // the principal being evaluated was not found
                rights = IAccessRight.NO_RIGHTS;
            } else if (dirPrincipal.getType() == 0) {
                // only user principals (type 0) are checked for an admin role
                IDirSystemMechanics dirSystemMechanics = (IDirSystemMechanics) getManager().getMechanics("directorysystem");
                if (dirSystemMechanics.hasAdminRole(dirPrincipal)) {
                    rights = IAccessRight.ALL_RIGHTS;
                }
            }
        }

		// The admin overrides above are applied before this store, so the cached entry already
		// includes them and a cache hit at the top can return it directly.
		if (isCachable && m_accessCache != null) 
			m_accessCache.put(itemID, userID, rights);

		return rights;
	}
	
	/**
     * Retrieve multiple access levels.
     * 
     * @param thingIDList A list of thing IDs
     * @param userID The UserID to use in access checking.
     * 
     * @return List<IRightSet> Each object is an IRightSet instance representing a calculated access code for the corresponding thingID in the list.
     * 
     * @see getAccessEx
	 */
	public List<IRightSet> getAccessListEx(IThingIDList thingIDList, IThingID userID) throws PortalException {
		List<IRightSet> results = new ArrayList<IRightSet>(thingIDList.size());
        for(int index = 0; index < thingIDList.size(); index++) {
        	IThingID thingID = thingIDList.getThingID(index);
            results.add(getAccessEx(thingID, userID));
        }
		return results;
	}

	/**
	 * @see IAccessMechanics#getRightsForType(String)
	 */
	public IListView<IView> getRightsForType(String xTypeName) throws PortalException {
		IThingID contID = getXTypeRightsContainer(xTypeName);
		if (contID == null) return new SimpleListView<IView>();
		
		//List the child access rights from the container
		IContainerMechanics cm = (IContainerMechanics) getManager().getMechanics(contID);
		IPagingCookie cookie = new BasePagingCookie();
		cookie.setOrder("sortid");
		cookie.setEnd(Integer.MAX_VALUE);
		// Lists the rights container's children ordered by "sortid" with no upper bound, keeping
		// only those the caller can read (right 0).
		IListView<? extends IView> childrenListView = cm.listChildren(contID, cookie, 3, new RightSet(new int[]{0}));	//requires the read right (0)
		
		/* Convert to AccessRightView's to match the getRightsData(IThingID) interface */
		IListView<IView> listView = new ListView<IView>();
		for ( int i=0 ; i<childrenListView.size(); i++ ) {
			IView view = (IView) childrenListView.get(i);
			listView.add(new AccessRightView(view));
		}
		
		return listView;
	}
	
	/**
	 * Returns the IThingID of the access rights container given an xType name.
	 * @param xTypeName the xtype name
	 * @return the rights container, or null if none is found
	 * @throws PortalException
	 */
	protected IThingID getXTypeRightsContainer(String xTypeName) throws PortalException {
		// Returns null when the "folder.access.rights" alias does not resolve, and callers treat
		// that as "no rights container".
		IThingID rightsContainer = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.access.rights");	
		if(rightsContainer == null) return null;
		
		/* Get the container with that name */
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		Locale systemLocale = gp.getPortalSystemLocale();
		
		IContainerMechanics cm = (IContainerMechanics) getManager().getMechanics(rightsContainer);
		IThingIDList typeList = cm.matchChildren(rightsContainer, xTypeName, systemLocale);
		
		// When no container is named after the xtype, the name of the xtype's base type is tried
		// once; if that fails too, the method returns null.
		if( typeList.size() == 0 ) {
			//Fall back to the name of the base type of the xtype
			IXTypeService xtypeService = rightsContainer.getMetaContext().getXTypeService();
			int xtypeID = xtypeService.getXTypeID(xTypeName);
			int typeID = xtypeService.getXTypeTypeID(xtypeID);
			xTypeName = rightsContainer.getMetaContext().getTypeService().getTypeName(typeID);
			
			//Check access with new type
			typeList = cm.matchChildren(rightsContainer, xTypeName, systemLocale);
		}
		
		return typeList.size() > 0 ? typeList.getThingID(0) : null;
	}
	
	/**
	 * @see IAccessMechanics#getRightNameForValue(String, int)
	 */
	public String getRightNameForValue(String xTypeName, int rightValue) throws PortalException {
		//Check our cache for the right name
		for (Iterator<Map.Entry<RightNamesCacheKey, Integer>> entries = m_rightNamesCache.entrySet().iterator(); entries.hasNext();) {
			Map.Entry<RightNamesCacheKey, Integer> thisEntry = entries.next();
			RightNamesCacheKey key = thisEntry.getKey();
			Integer value = thisEntry.getValue();
			
			// Cache keys are lower-cased but xTypeName is compared as given, so only a lower-case
			// or null xtype name can match here. The seeded entries all have a null xtype, so a
			// null xTypeName matches them; right values 4 and 8 are each seeded twice, and which
			// name comes back depends on HashMap iteration order.
			if (EqualsUtil.areEqual(xTypeName, key.xtypeName) && rightValue == value.intValue()) return key.rightName;
		}
		
		//Search container for matching right by factoring in the container 
		IThingID typeContID = getXTypeRightsContainer(xTypeName);
		if (typeContID != null) {
			IContainerMechanics cm = (IContainerMechanics)getManager().getMechanics(typeContID);
			IThingIDList rightList = cm.listChildren(typeContID);
			for (int k=0; k<rightList.size(); k++) {
				IThingID rightID = rightList.getThingID(k);
				IThing rightThing = rightID.getThing();
				// Each child in the rights container is expected to carry an Integer
				// "accessRightID" property; a child without one makes intValue() fail with a
				// NullPointerException.
				Integer right =  (Integer)ObjectUtil.getProperty(rightThing, "accessRightID");
				
				if (rightValue == right.intValue()) return rightThing.getName();
			}
		}

		return null;
	}

	/**
	 * @see IAccessMechanics#getRightValueForName(String, String)
	 */
	public int getRightValueForName(String xTypeName, String rightName) throws PortalException {
		// Lookup order: the exact name and xtype pair first, then the same name with no xtype,
		// which covers the seeded standard rights, and only then the xtype's rights container.
		// Both names are case-insensitive through the key.
		RightNamesCacheKey key = new RightNamesCacheKey(rightName, xTypeName);
		Integer right = m_rightNamesCache.get(key);
		if (right != null) return right.intValue();

		//Do generic lookup that isn't qualified by an xtype name
		RightNamesCacheKey key2 = new RightNamesCacheKey(rightName, null);
		right = m_rightNamesCache.get(key2);
		if (right != null) return right.intValue();
		
		//Not in our cache so search the container that is specified by the xtype name and cache the result
		IThingID typeContID = getXTypeRightsContainer(xTypeName);
		if (typeContID != null) {
			IContainerMechanics cm = (IContainerMechanics) getManager().getMechanics(typeContID);
			IThingIDList rightList = cm.listChildren(typeContID, rightName);
			if (rightList.size() > 0) {
				IThingID rightID = rightList.getThingID(0);
				IThing rightThing = rightID.getThing();
				right = (Integer) ObjectUtil.getProperty(rightThing, "accessRightID");
				
				//Write to the rights names cache
				m_rightNamesCache.put(key, right);
				return right.intValue();
			}
		}
		
		//No default match found
		return -1;
	}

    /**
     * Sets access for a list of principals.
     *
     * @param itemID The thingID to access.
     * @param principalIds The ids of the principals to be granted access.
     * @param recursive    Grant access on descendants of the thingID.
     * 					   It should be set to true if scope equals FROZEN or NET, false otherwise.
     * @param grant        Standard rights granted by this operation.
     * @param deny         Standard rights denied by this operation.
     * @param exclusive    Standard rights exp. If a user belongs to several
     *                     principals and only one of them has this right,
     *                     the user will have this right granted.
     */
	public void setAcesEx(IThingID itemID, List<? extends IURI>  principalIds, boolean recursive, IRightSet grant, IRightSet deny, IRightSet exclusive) throws PortalException {
        authLevelCheck(itemID);
		IAccessService access = itemID.getMetaContext().getAccessService();
		List<IAce> aces = new ArrayList<IAce>(principalIds.size());

        List<IURI> newPrincipalIds = new ArrayList<IURI>(principalIds.size());
        Map<IThingID, IAce> existingAces = access.getAcl(itemID);
		for (int i = 0; i < principalIds.size(); i++) {
			IURI uri = (IURI) principalIds.get(i);
			IThingID principalId = null;
			if (uri instanceof IThingID) {
				principalId = (IThingID) uri;
			} else {
				IPrincipalMechanics principalMech = (IPrincipalMechanics) (getManager().getMechanics("principal"));
				principalId = principalMech.getPrincipalThingID(uri);
			}
			aces.add(access.newAce(principalId, grant, deny, exclusive));

            // The list of new principal IDs is filled only when the item had no ACL at all.
            if (existingAces == null) {
                newPrincipalIds.add(principalId);
            }
		}

		access.setAces(itemID, aces, recursive);

		// Same invalidation as removeAces, so cached rights for the item and, when recursive, its
		// descendants are recomputed.
		if (m_accessCache != null)
			m_accessCache.invalidate(itemID, recursive, false);
	}

	/**
	 * Test to see that the user can (or can't) set/remove access to/from an object (and it's descendants,
	 * if the recursive flag is set true)
	 * 
	 * @param itemID 	The current object on which permission is being modified
	 * @param userID	The user with currently may or may not have permission to modify
	 * @param recursive	Whether or not current object's descendants permission will too be modified
	 * @param type		Whether it's access being set or removed
	 * @return	true: if the user can modify permission on the object (and it's descendants, if recursive)
	 * @throws PortalException Thrown if there is a problem getting access.
	 */
	protected boolean canModifyAccess(IThingID itemID, IThingID userID, boolean recursive, int type) throws PortalException {
		// MODIFY_PERMISSION (value 6) on the item itself is required before any descendant is
		// looked at, so a denial here costs no descendant listing.
		IRightSet rightSet = getAccessEx(itemID, userID);
		if (!rightSet.hasRight(6)) {	//MODIFY_PERMISSION
			return false;
		}

		if (!recursive) {
			return true;
		}

		// only types 3 and 2 have descendants to check
		int typeID = itemID.getTypeID();
		if (3 != typeID && 2 != typeID) {
			return true;
		}

		// perform recursive check by iterating through all descendants
		IMechanicsManager mechanicsManager = getManager();
		IContainerMechanics containerMechanics = (IContainerMechanics) mechanicsManager.getMechanics(itemID);
		// Asks for everything from row 0 up to Integer.MAX_VALUE - 1, so the check covers every
		// descendant in one page rather than a limited window.
		IPagingCookie cookie = containerMechanics.createPagingCookie(itemID, userID, null, 0, Integer.MAX_VALUE - 1,
				null, null);
		IListView<? extends IView> listView = containerMechanics.listDescendants(itemID, cookie,
				3, new RightSet(), -1, true);

		if (listView == null || listView.size() < 1) {
			return true;
		}

		// create a container of the available targets (descendants) we need to check
		IThingIDList thingIDList = new ThingIDList();
        Iterator<? extends IView> it = listView.iterator();
        while(it.hasNext()){
            IThingView thingView = (IThingView)it.next();
            if(thingView!=null){
                IThingID thingID = thingView.getThingID();    
                if(thingID!=null){
                    IThing thing = thingID.getThing();
                    // A descendant ID that resolves to no thing is treated as an error and not
                    // skipped, so one broken child aborts the whole permission check.
                    if(thing == null) {
                        throw new NullPointerException("thingID.getThing() returned null for: "+thingID);
                    }
                    // Only descendants in state 1 are checked, matching getAccessEx, which grants
                    // nothing to items in any other state.
                    if(1==thing.getState()){
                        thingIDList.add(thingID);
                    }
                }
            }
        }
		IThingIDList failedIDList = null;
		
		if(thingIDList.size() != 0) {
			// process the thingIDList
			List<IRightSet> rightSets = getAccessListEx(thingIDList, userID);
			// getAccessListEx returns one entry per ID, and the failed IDs are found by index, so
			// a size mismatch would point failures at the wrong things and is raised as an error.
			if(rightSets.size() != thingIDList.size()) {
				throw new PortalException(Mech.class, "POP.003.0079");
			}
			
			for(int index = 0; index < rightSets.size(); index++ ) {
				rightSet = rightSets.get(index);
				if(!rightSet.hasRight(6)) {
					if(failedIDList == null) {
						failedIDList = new ThingIDList();
					}
					failedIDList.add(thingIDList.getThingID(index));
				}
			}
		}
		
		//if an error occured.
		if(failedIDList != null) {
			// Failures are reported through the report summary bean of the current context,
			// created if absent, so the caller can list which descendants blocked the operation;
			// the method itself only returns false.
			IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
			IReportSummaryBean reportSummaryBean = ReportSummaryBean.getReportSummaryBean(contextProvider.acquireContext(true));

			reportSummaryBean.setOriginalURI(itemID);			//recursive operation we need to show the relative directory
			reportSummaryBean.setFailedThingIDList(failedIDList);
			reportSummaryBean.setComponent(this);
			
			return false;
		} 

		return true;
	}

	/**
	 * @see IAccessMechanics#getAvailableAuthSchemes
	 */
	public IThingIDList getAvailableAuthSchemes() throws PortalException {
        IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(AUTH_SCHEME_FOLDER_ALIAS);
        if (thingID == null) {
            return null;
        }

        IContainerMechanics containerMechanics = (IContainerMechanics) getManager().getMechanics(thingID);
        IThingIDList thingIDList = containerMechanics.listChildren(thingID);
        // An empty scheme folder is reported as null, just like a missing folder, so callers need
        // only a null check.
        if (thingIDList != null && (thingIDList.size() == 0)) {
            return null;
        }

        return thingIDList;
	}

	/**
	 * @see IAccessMechanics#getAuthSchemeForResource
	 */
	public IAuthScheme getAuthSchemeForResource(IURI resourceURI) throws PortalException {
        if (!(resourceURI instanceof IThingID)) {
            return getDefaultAuthScheme();
        }

        IThingID resourceID = (IThingID) resourceURI;

        IThingID securityRealmID = getSecurityRealm(resourceID);

        // The auth level comes from the security realm when there is one; otherwise it comes from
        // the resource itself.
        int authLevel = securityRealmID != null ? securityRealmID.getThing().getAuthLevel()
                : resourceID.getThing().getAuthLevel();

        IThingIDList availableAuthSchemes = getAvailableAuthSchemes();
        if (availableAuthSchemes != null) {
            for (Object element : availableAuthSchemes.getList()) {
                IThingID thingID = (IThingID) element;
                IAuthScheme authScheme = (IAuthScheme) thingID.getThing();

                if (authScheme.getAuthSchemeLevel() == authLevel) {
                    return authScheme;
                }
            }
        }

        // With no scheme at the required level, or no schemes at all, the default scheme is used.
        return getDefaultAuthScheme();
	}

	/**
	 * @see IAccessMechanics#getDefaultAuthScheme
	 */
	public IAuthScheme getDefaultAuthScheme() throws PortalException {
        // A missing alias is looked up again on every call, but once it has been found it is never
        // checked again.
        if (!m_defaultAliasExists) {
            // We either haven't yet set the alias or it didn't already exist,
            // check it again
            IAliasMechanics aliasMechanics = (IAliasMechanics) getManager().getMechanics("alias");
            m_defaultAliasExists = aliasMechanics.lookupAlias(DEFAULT_AUTH_SCHEME) != null;
        }
        if (m_defaultAliasExists) {
            IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(DEFAULT_AUTH_SCHEME);
            // The alias exists but does not resolve to a thing, so the built-in default is
            // returned.
            if (thingID == null) {
                return m_defaultAuthScheme;
            }
            return (IAuthScheme) thingID.getThing();
        } else {
            return m_defaultAuthScheme;
        }
	}

	/**
	 * @see IAccessMechanics#getAuthSchemeForAuthLevel
	 */
	public String getAuthSchemeForAuthLevel(int level) throws PortalException {
        // Level 0 is always "default", without consulting the scheme folder.
        if (0 == level) {
            return "default"; //$NON-NLS-1$
        }
        IThingIDList availableAuthSchemes = getAvailableAuthSchemes();
        if (availableAuthSchemes == null) {
            return "default"; //$NON-NLS-1$
        }
        for (Object element : availableAuthSchemes.getList()) {
            IThingID thingID = (IThingID) element;
            IAuthScheme authScheme = (IAuthScheme) thingID.getThing();

            if (authScheme.getAuthSchemeLevel() == level) {
                return authScheme.getName();
            }
        }
        
        // Unlike getAuthSchemeForResource, an unknown level throws here instead of falling back to
        // the default.
        throw new PortalException(Mech.class, "POP.003.0080", new Object[]{String.valueOf(level)});
	}

    @Override
    public void invalidateAcesForUser(IThingID userID) throws PortalException {
        if(m_accessCache != null) {
            m_accessCache.invalidateByUser(userID);
        }
    }

    @Override
    public void invalidateAcesForThing(IThingID thingID) throws PortalException {
        if(m_accessCache != null) {
            m_accessCache.invalidate(thingID);
        }
    }
	/**
	 * @see IAccessMechanics#getAuthLevelForAuthScheme
	 */
	public int getAuthLevelForAuthScheme(String authSchemeName) throws PortalException {
        return getAuthScheme(authSchemeName).getAuthSchemeLevel();
	}

	/**
	 * @see IAccessMechanics#getAuthScheme
	 */
	public IAuthScheme getAuthScheme(String authSchemeName) throws PortalException {
        // Both "default" and an empty name map to the default scheme.
        if ("default".equals(authSchemeName)) {
            return getDefaultAuthScheme();
        }

        if (StringTools.isEmpty(authSchemeName)) {
            return getDefaultAuthScheme();
        }

        IThingIDList availableAuthSchemes = getAvailableAuthSchemes();
        if (availableAuthSchemes == null) {
            return getDefaultAuthScheme();
        }

        for (IThingID thingID : availableAuthSchemes.getList()) {
            IThing thing = thingID.getThing();
            IAuthScheme authScheme = (IAuthScheme) thing;

            // Names are compared exactly, in the system language stored at bind time.
            if (authSchemeName.equals(thing.getName(m_systemLang))) {
                return authScheme;
            }
        }

        throw new PortalException(Mech.class, "POP.003.0081", new Object[]{authSchemeName});
	}

    /**
     * Internal auth scheme used to return the default auth object if one isn't
     * set.
     */
    protected static class DefaultAuthScheme implements IAuthScheme {
        public void setChallengeResponseClassName(String value) throws PortalException {
        }

        public String getChallengeResponseClassName() throws PortalException {
            return null;
        }

        public void setHasRedirect(boolean value) throws PortalException {
        }

        public boolean getHasRedirect() throws PortalException {
            return false;
        }

        public void setRedirectURI(String value) throws PortalException {
        }

        public String getRedirectURI() throws PortalException {
            return null;
        }

        public void setAuthSchemeLevel(int value) throws PortalException {
        }

        public int getAuthSchemeLevel() throws PortalException {
            return 0;
        }

        public int getAuthSchemeOrderHint() throws PortalException {
            return 0;
        }

        public void setAuthSchemeOrderHint(int hint) throws PortalException {
        }

        public IAuthChallengeResponse getAuthChallengeResponse() throws PortalException {
            return new IAuthChallengeResponse() {
                public void init(IAuthScheme authScheme) {
                }

                public int handle(HttpServletRequest request, HttpServletResponse response) {
                    return 0;
                }

                public String getLogoutURL(HttpServletRequest request) {
                    return null;
                }
            };
        }

        public String getName() throws PortalException {
            return "default";
        }
    }    
    
    

    
    // Builds a plain list of the ACEs held by the ACL items, for the bulk remove and set calls in
    // cloneAces.
    private List<IAce> toAceList(IAcl acl) {
        List<IAce> list = new ArrayList<IAce>();
        Iterator<IAclItem> it = acl.iterator();
        while(it.hasNext()){
            IAclItem item = it.next();
            list.add(item.getAce());
        }
        return list;
    }
}
