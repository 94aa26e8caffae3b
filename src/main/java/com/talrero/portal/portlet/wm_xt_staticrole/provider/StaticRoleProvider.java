/*
 * Keeps each static role's membership as a comma-separated list of principal URIs stored on its
 * StaticroleThing implementation, and answers membership checks against that list. A check first
 * looks for a direct match, then asks the principal's directory for its groups, or hands a listed
 * role to that role's own provider, with a per-thread guard against recursion. Principal delete,
 * DN change and role membership change events edit the stored lists and flush role-cache entries,
 * following nested role members transitively. Principals strings are cached in "RoleCache" under a
 * key built from the role thing's db ID, its type ID, "principals" and 0, and flushRoleCache drops
 * that same key. When UUID resolution is enabled, a user member that cannot be found is looked up
 * by UUID and rewritten in every static role that lists it.
 */
package com.talrero.portal.portlet.wm_xt_staticrole.provider;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirPrincipalDNUpdationEvent;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.IDirRoleMembershipChangeEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalDNUpdationEvent;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.portlet.wm_xt_staticrole.StaticroleThing;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.impl.RoleCache;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.role.RoleProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Listens for role membership changes both synchronously and asynchronously: the synchronous
 * handler takes only local events and onEvent takes only non-local ones, so each event is handled
 * once on each node.
 */
public class StaticRoleProvider
	extends RoleProvider
	implements IDirPrincipalDNUpdationEvent.ISynchronousListener,
				IDirPrincipalDeleteEvent.ISynchronousListener, 
				IDirRoleMembershipChangeEvent.ISynchronousListener,
				IDirRoleMembershipChangeEvent.IListener
{

	/** Instance logger */
	private Logger logger = LoggingUtils.getLogger(this.getClass(),
													new String[]
													{
														"directory",
														"role"
													});
	
	/** Standard Constructor */
	public StaticRoleProvider(IThingID roleProviderID)
	{
		super(roleProviderID);
	}
	
	/**
	* onShutdown()
	*/
	protected void onShutdown()
	{
		// Removes the provider from the same four listener lists that onInitialize adds it to, so
		// no events reach it once it is shut down.
		IDirRoleMembershipChangeEvent.SynchronousListeners.remove(this);
		IDirPrincipalDeleteEvent.SynchronousListeners.remove(this);
		IDirRoleMembershipChangeEvent.Listeners.remove(this);
		IDirPrincipalDNUpdationEvent.SynchronousListeners.remove(this);
	}

	/**
	* onInitialize()
	*/
	protected void onInitialize() throws PortalException
	{
		// Each registration must be matched by a removal in onShutdown, or events keep reaching
		// this provider after shutdown.
		IDirPrincipalDeleteEvent.SynchronousListeners.add(this);
		IDirRoleMembershipChangeEvent.SynchronousListeners.add(this);
		IDirPrincipalDNUpdationEvent.SynchronousListeners.add(this);
		IDirRoleMembershipChangeEvent.Listeners.add(this);
	}
	
	/**
	 * Goes through every principal the deleted one belonged to. It acts only on roles owned by
	 * this provider whose implementation is a StaticroleThing, and removes at most one stored form
	 * of the deleted principal from each.
	 */
	public void onSynchronousEvent(IDirPrincipalDeleteEvent ev)
	{
		IDirPrincipalList membership = ev.getMembership();
		IURI deletedURI = ev.getPrincipalURI();
		IURI deletedThingID = ev.getDeletedThingID();
		IURI deletedDirectoryURI = ev.getDirectoryURI();
		IURI staticRoleProviderURI = getURI();

		for (int i=0;i<membership.size();i++)
		{
			IDirPrincipal principal = membership.get(i);

			try {
				
				if (principal instanceof IDirRole) 
				{
					IDirRole role = (IDirRole) principal;
					// Roles served by other providers are skipped because their provider ID
					// differs from this provider's URI.
					if (staticRoleProviderURI.equals(role.getRoleProviderID()))
					{
						IThingID implID = getImplementationID(role);
						if (implID != null) {
							IThing impl = implID.getThing();
				
							if (impl instanceof StaticroleThing) {
									StaticroleThing staticRole = (StaticroleThing) impl;
									// contains compares whole list entries, so a URI that is only
									// a prefix of a stored entry does not match.
									List<String> rolePrincipals = ListTools.stringToList(staticRole.getPrincipals());
									// The else-if chain tries the principal URI first, then the
									// directory URI, then the thing ID, and stops at the first
									// match. If a list holds both the principal URI and the thing
									// ID, only the principal URI entry is removed.
									if ((deletedURI != null) && 
										(rolePrincipals.contains(deletedURI.toString()))) 
									{
										
										modifyRoleMembership(deletedURI, role, false);
										// The flush drops the cached principals string, so the
										// next isMemberOfRole call reads the edited list.
										flushRoleCache(role);
									} else if ((deletedDirectoryURI != null) && 
										(rolePrincipals.contains(deletedDirectoryURI.toString()))) 
									{
										modifyRoleMembership(deletedDirectoryURI, role, false);
										flushRoleCache(role);
									} else  if ((deletedThingID != null) && 
										(rolePrincipals.contains(deletedThingID.toString()))) 
									{
										modifyRoleMembership(deletedThingID, role, false);
										flushRoleCache(role);
									}
								
							}					
						}
					}	
								
				}
			} catch (PortalException e) {
				// A failure on one role is logged and the loop goes on to the next role.
				logger.warn(e.getMessage(), e);
			}
		}

	}	

	/**
	 * Remote events are left to onEvent.
	 */
	public void onSynchronousEvent(IDirRoleMembershipChangeEvent ev)
	{
		if (ev.isLocalEvent()) 
		{
			processRoleMembershipChangeEvent(ev);
		}
	}	

	/**
	 * Finds the static roles that list the old DN. It rewrites them only when the event is local
	 * and flagged as needing the update, but flushes caches for every role it found either way, so
	 * other nodes still drop their stale entries. PortalException is swallowed.
	 */
	public void onSynchronousEvent(IDirPrincipalDNUpdationEvent ev)
	{
		String oldDN = ev.getOldDN();
		String newDN = ev.getNewDN();
		boolean isUpdationRequired = ev.isUpdationRequired();
		
		try {
			IURI oldDNURI = PortalSystem.getPortalSystem().acquireURI(oldDN);
			IURI newDNURI = PortalSystem.getPortalSystem().acquireURI(newDN);
			// The lookup has to run before _modifyRoleList, because once the old URI is replaced
			// no role would match it.
			List<IDirRole> roleList = _getRolesforPrincipal(oldDNURI);
			if(ev.isLocalEvent() && isUpdationRequired) {
				_modifyRoleList(oldDNURI, newDNURI, roleList);
			}
			// A single processed list is shared across all the roles, so a principal reachable
			// through several roles is flushed only once.
			IDirPrincipalList processedList = new DirPrincipalListView();
			for (Iterator<IDirRole> it = roleList.iterator(); it.hasNext(); ) {
				IDirRole role = it.next();
				invalidateRoleCache(role, processedList);
			}
		} catch (PortalException e) {
			//Ignored
		}
	}	
	
	/**
	 * Flushes the cache entry of the principal whose membership changed, then recursively
	 * invalidates every original and new member. The changed principal is put into the processed
	 * list first, so the recursion does not flush it a second time.
	 */
	private void processRoleMembershipChangeEvent(IDirRoleMembershipChangeEvent ev) 
	{
		IDirPrincipalList needInvalList = new DirPrincipalListView();
		IURI principalURI = ev.getPrincipalURI();
		IDirPrincipal dirPrincipal = null;
		// When there is no principal URI, dirPrincipal stays null and only the member lists are
		// processed.
		if(principalURI != null) { //Can be null
			try {
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
				flushRoleCache(dirPrincipal);
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}
		}
		// Members that leave and members that join both need their cached role data dropped, so
		// both lists are merged.
		if(ev.getOriginalMembers() != null) {
			needInvalList.addAll(ev.getOriginalMembers());
		}
		if(ev.getNewMembers() != null) {
			needInvalList.addAll(ev.getNewMembers());
		}
		if(needInvalList.size() > 0)
		{
			IDirPrincipalList processedList = new DirPrincipalListView();
			// Marks the changed principal as already processed, because it was flushed above.
			if(dirPrincipal != null) { 
				processedList.add(dirPrincipal);
			}
			for(Iterator<?> it = needInvalList.iterator(); it.hasNext(); ) {
				IDirPrincipal dp = (IDirPrincipal)it.next();
				invalidateRoleCache(dp, processedList);
			}
		}
	}
	
	/**
	 * Walks depth-first through nested static roles. A principal is added to processedList before
	 * its members are visited, which ends cycles: if role A lists B and B lists A, A is flushed
	 * and recorded, B is flushed and recorded, and the second visit to A returns at once.
	 */
	private void invalidateRoleCache(IDirPrincipal dirPrincipal, IDirPrincipalList processedList) 
	{
		if(dirPrincipal == null) {
			return;
		}
		if(processedList.contains(dirPrincipal)) {
			return;
		}

		try {
			//Flush the role cache
			flushRoleCache(dirPrincipal);
			// Recorded only after the flush and before the recursion, so a cycle returns here
			// instead of looping.
			processedList.add(dirPrincipal);
			//If not a role instance, no more processing to be done
			if(IDirConstants.ROLE_TYPE != dirPrincipal.getType()) {
				return;
			}
			//Fetch the thing ID
			IThingID staticRoleID = getStaticRoleID(dirPrincipal);
			//If the role ID not found, then no more processing to be done
			if(staticRoleID != null) {
				//Get the role members
				IDirPrincipalList members = getRoleMembers(staticRoleID);
				// getRoleMembers reloads the thing, so the walk follows the current stored list
				// rather than a cached copy.
				for(Iterator<?> itr2=members.iterator(); itr2.hasNext(); ) {
					IDirPrincipal member = (IDirPrincipal)itr2.next();
					//Invalidate the role cache for member
					invalidateRoleCache(member, processedList);
				}
			}
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * A role is keyed by its static role thing's db ID, type ID, "principals" and 0, the same key
	 * getPrincipalsFromThing stores under. Any other principal is keyed by its directory principal
	 * ID. A role without a StaticroleThing yields no key, and nothing is flushed.
	 */
	private void flushRoleCache(IDirPrincipal dirPrincipal) {
		try {
			if(dirPrincipal == null) {
				return;
			}
			ICacheKey cacheKey = null;
			RoleCache roleCache = getRoleCache();
			if (dirPrincipal.getType() == IDirConstants.ROLE_TYPE)
			{
				IThingID roleID = getStaticRoleID(dirPrincipal);
				if(roleID != null) {
					cacheKey = roleCache.createKey(roleID.getDbID().intValue(), roleID.getTypeID(), "principals", 0);
				}
			}
			else 
			{
				cacheKey = roleCache.createKey(dirPrincipal.getDirectoryPrincipalID());
			}
			if(cacheKey != null) {
				roleCache.flush(cacheKey);
			}
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * Casts to IDirRole, so callers must check first that the principal is a role. It returns the
	 * ID only when the thing is a StaticroleThing. On PortalException it returns whatever was
	 * assigned so far, which is null if getImplementationID itself threw.
	 */
	private IThingID getStaticRoleID(IDirPrincipal dp) {
		IThingID staticRoleID = null;
		try {
			staticRoleID = getImplementationID((IDirRole) dp);
			if (null == staticRoleID || null == staticRoleID.getThing()) {
				logger.info("no need to raise event because staticRoleID = [" + staticRoleID + "]");
				return null;
			} else if (staticRoleID.getThing() instanceof StaticroleThing) {
				return staticRoleID;
			} else {
				logger.info("no need to raise event because " + staticRoleID.getThing() + " is not StaticroleThing class");
				return null;
			}
		} catch (PortalException e) {
			return staticRoleID;
		}
	}
	
	/**
	 * Returns the distinct principals that can be looked up from the role's stored list. The
	 * HashSet drops duplicates and does not keep list order. The ID must belong to a
	 * StaticroleThing because the cast is unchecked. A null ID gives an empty list.
	 */
	private IDirPrincipalList getRoleMembers(IThingID staticRoleID) {
		//Fetch the role instance from thing
		IDirPrincipalList members = new DirPrincipalListView();
		if(staticRoleID == null) {
			return members;
		}
		StaticroleThing staticroleThing = (StaticroleThing)staticRoleID.getThing();
		// inval forces a reload, so the invalidation walk sees changes that were just written.
		staticroleThing.inval();
		try
		{
			//Get the list of principals
			String principals = staticroleThing.getPrincipals();
	        List<String> list = StringTools.getListFromCsv(principals); 
	        Set<String> set = new HashSet<String>(list); 
	        //Make sure values are distinct
			for(Iterator<String> itr = set.iterator(); itr.hasNext(); ) {
				String princ = itr.next();
				IDirPrincipal dirPrincipal = null;
				try {
					IURI uri = PortalSystem.getPortalSystem().acquireURI(princ);
					IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
					dirPrincipal = (IDirPrincipal)dirSystem.lookup(uri);
				} catch(Exception e) { }
				if(null == dirPrincipal) {
					logger.info("can't find principal for [)" + princ+ "]");
					continue;
				}
				members.add(dirPrincipal);
			}
		}  catch(MetaException e1) {
			logger.debug("unable to get role members " + staticRoleID, e1);
		}
		return members;
	}
	
	//Perf stuff
	static
	{
		// The counter fields have no initializers, so the values assigned here, before their
		// declarations, are kept.
		perfGetImpl = PerfUtil.actionInit("Directory", "Static Role Provider_isMemberOfRole - GetImpl");
		perfGetPrincipalsFromThing = PerfUtil.actionInit("Directory", "Static Role Provider_isMemberOfRole - GetPrincipalsFromThing");
		perfLookupPrincipal = PerfUtil.actionInit("Directory", "Static Role Provider_isMemberOfRole - LookupPrincipal");
	}
	
	private static Object perfGetImpl;
	private static Object perfGetPrincipalsFromThing;
	private static Object perfLookupPrincipal;

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.role.RoleProvider#isMemberOfRole(com.talrero.portal.system.IURI, com.talrero.portal.service.dir.IDirRole)
	 */
	public boolean isMemberOfRole(IURI principalURI, IDirRole dirRole)
		throws PortalException
	{
		//
		//	First, check the guard, which in this case is for infinite recursion
		//
		if (ThreadUtil.getTLS(getStackGuardKey(dirRole)) != null)
			return false;
		
		// The order of checks is: recursion guard, implementation ID, principals string, lookup of
		// the principal, direct match, quick-search shortcut for groups, then each listed entry in
		// turn.
		boolean isMember = false;
		try
		{
			// The guard key depends only on the role. While this thread evaluates role R, any
			// nested check of R, for example through a listed role that lists R back, returns
			// false instead of recursing.
			ThreadUtil.putTLS(getStackGuardKey(dirRole), Boolean.TRUE);
			
			//
			//	Get the principals names from the implementation
			//
			PerfUtil.actionStart(perfGetImpl);
			IThingID staticRoleID = getImplementationID(dirRole);
			PerfUtil.actionEnd(perfGetImpl);
			
			// A role with no implementation has no members; the finally block still clears the
			// guard.
			if (staticRoleID == null)
				return isMember;
			
			PerfUtil.actionStart(perfGetPrincipalsFromThing);
			// Comes from the role cache when a valid, unexpired entry exists, and otherwise from
			// the reloaded thing.
			String principals = getPrincipalsFromThing(staticRoleID);
			PerfUtil.actionEnd(perfGetPrincipalsFromThing);
			
			if (StringTools.isEmpty(principals))
				return isMember;
			
			//
			//	Get all members of this role
			//
			PerfUtil.actionStart(perfLookupPrincipal);
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal currentPrincipal =  (IDirPrincipal)dirSystem.lookup(principalURI); 
			PerfUtil.actionEnd(perfLookupPrincipal);

			List<String> principalsList = StringTools.getDelimitedList(principals, ",");
			// If the principal cannot be looked up, dirUri is null and the method answers false.
			String dirUri = currentPrincipal != null ? currentPrincipal.getDirectoryURI().toString() : null;
			
			if (principalsList == null || dirUri == null)
				return isMember;
			
			//
			//	Does the principal directly exist in the role's principal list?
			//
			if (principalsList.contains(dirUri))
			{
				// The principal's own directory URI is matched textually against whole entries of
				// the list.
				isMember = true;
				return isMember;
			}
			else
			{
				//
				//	Alas, we now have to traverse the entire list for membership cases.
				//
				IDirService ids = dirSystem.getDirectoryServiceFromThingID(currentPrincipal.getDirectoryServiceThingID());
				// With membership quick search enabled, a group (type 1) that is not listed
				// directly is treated as a non-member without walking groups or nested roles.
				if(ids != null && ids.getDirConfig().getMembershipQuickSearch() != 0 && currentPrincipal.getType() == IDirConstants.GROUP_TYPE) {
				    return false;
			    }
    			// Entries are tried in list order and the first match returns true. An exception
    			// on one entry is logged and does not stop the entries after it.
    			for (String checkPrincipalString : principalsList)
    			{
                    IURI checkPrincipalURI = PortalSystem.getPortalSystem().acquireURI(checkPrincipalString);
                    try {
    		    		if (isMember(currentPrincipal, checkPrincipalURI))
    		    		{
    		    			isMember = true;
    						return isMember;
    		    		}    
                    } catch (Exception e) {
                        logger.warn(e.getMessage(), e);
                    }
    			}
			}
			return isMember;
		}
		finally
		{
			// Runs on every exit, early returns included, so the guard never outlives this call
			// and a later check of the same role on this thread is not blocked.
			ThreadUtil.removeTLS(getStackGuardKey(dirRole));
		}
	}
	
	

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.role.RoleProvider#supportsRoleModification()
	 */
	public boolean supportsRoleModification()
		throws PortalException
	{
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.dir.impl.role.RoleProvider#supportsRoleMembershipLookup()
	 */
	public boolean supportsRoleMembershipLookup()
		throws PortalException
	{
		return true;
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talrero.portal.service.dir.impl.role.RoleProvider#getRoleMembership(com.talrero.portal.service.dir.IDirRole)
	 */
	public IDirPrincipalList getRoleMembership(IDirRole dirRole)
		throws PortalException
	{
		//
		//	Get the principals names from the implementation
		//
		IDirPrincipalList dirPrincipalList = new DirPrincipalListView();
		
		// Unlike getRoleMembers, this keeps list order and duplicates, does not reload the thing,
		// and lets lookup exceptions propagate. The implementation must be a StaticroleThing
		// because of the unchecked cast.
		IThingID staticRoleID = getImplementationID(dirRole);
		
		if (staticRoleID != null)
		{
			StaticroleThing staticroleThing = (StaticroleThing) staticRoleID.getThing();
			
			String principals = staticroleThing.getPrincipals();
			if (StringTools.isEmpty(principals) == false)
			{
				IDirSystem dirSystem =
		   		  	PortalSystem.getComponentProvider(IDirSystem.class);
				Iterator<String> it =  StringTools.getDelimitedList(principals, ",").iterator();
				while (it.hasNext())
				{
					String member = it.next();
					IURI memberURI = PortalSystem.getPortalSystem().acquireURI(member);
					IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(memberURI);
					if(dirPrincipal != null) {
						dirPrincipalList.add(dirPrincipal);
					} else {
						logger.warn("Unable to locate role member: "+ memberURI);
						// The setting is read again for each member that cannot be found and
						// stored in the instance field.
						uUIDResolutionEnabled = DirectoryTools.getUUIDResolution();
						logger.trace("UUID Resolution property enabled - " + uUIDResolutionEnabled);
						//Restrict UUID based resolution to users only
						if(uUIDResolutionEnabled && IDirConstants.USER_TYPE == DirectoryTools.getType(memberURI)) {
							// Resolution has side effects: it rewrites every static role that
							// lists the stale URI, updates the stored DN and raises a DN update
							// event.
							IDirPrincipal updatedDirPrincipal = resolvedPrincipalByUUID(memberURI);
							if( updatedDirPrincipal != null ) {
								dirPrincipalList.add(updatedDirPrincipal);
							}
						}
					}
				}
			}
		}
		
		return dirPrincipalList;
	}

	/**
	 * Reads the stale user's details from the default meta context and takes the "UUID" value. It
	 * then asks the directory service that owns the stale URI for the user with that UUID. A
	 * missing detail map, UUID or user returns null before anything is changed, and a
	 * MetaException is wrapped in PortalException.
	 */
	private IDirPrincipal resolvedPrincipalByUUID(IURI stalePrincipalURI) throws PortalException {
		try {
			IUserService userService = getUserService();
			Map<String, Object> userDetails = userService.getUserDetailsByURI(stalePrincipalURI);
			if(userDetails == null) {
				logger.debug("Unable to retrieve information for role member: " + stalePrincipalURI.toString());
				return null;
			}
			String UUID = (String)userDetails.get("UUID");
			if(UUID == null) {
				logger.trace("Unable to retrieve UUID information for role member: " + stalePrincipalURI.toString());
				return null;
			}
			IDirService dirService = DirectoryTools.getDirectoryService(stalePrincipalURI);
			//Find the principal in LDAP using the uuid 
			IDirPrincipal updatedDirPrincipal = dirService.getDirQueryProvider().lookupByUUID(IDirConstants.USER_TYPE, UUID);
			if(updatedDirPrincipal == null) {
				logger.trace("Unable to retrieve the user from the LDAP using the uuid for role member : "+stalePrincipalURI);
				return null;
			}
			logger.trace("Retrieved new dirPrincipal with DN --- " + updatedDirPrincipal.getDN());
			IURI newURI = updatedDirPrincipal.getDirectoryURI();
			//Modify Role list to replace oldURI with newURI			
			List<IDirRole> roleList = _getRolesforPrincipal(stalePrincipalURI);
			_modifyRoleList(stalePrincipalURI, newURI, roleList);
			logger.trace("Changing the DN in tbluser table for user - "+stalePrincipalURI);
			IUserService userServiceForNewPrincipal = updatedDirPrincipal.getDirectoryPrincipalID().getMetaContext().getUserService();
			userServiceForNewPrincipal.updateDistinguishedName(stalePrincipalURI.toString(), newURI.toString(), updatedDirPrincipal.getType());
			IThingID thingID = updatedDirPrincipal.getDirectoryPrincipalID();
			DirectoryTools.invalidateGroupRoleCache(thingID);
			logger.trace("StaticRoleProvider: Flushing group & role cache for principal : "+thingID.toString());
			// The update flag is false, so the DN update handler does not rewrite the lists again;
			// it only flushes the caches of roles that still list the old DN.
			IDirPrincipalDNUpdationEvent event = new DirPrincipalDNUpdationEvent(stalePrincipalURI.toString(), newURI.toString(), false);				
			logger.trace("Static role provider : Event-DirPrincipalDNUpdationEvent is raised with oldDN - "+stalePrincipalURI.toString()+" and newDN - "+newURI.toString());				
			event.raise();
			return updatedDirPrincipal;
		} catch (MetaException me) {
			logger.trace("Meta Exception Raised - "+me.getMessage());
			throw new PortalException(me);
		}
	}

	/**
	 * Always uses the default meta context, not the context of the principal being resolved.
	 */
	private IUserService getUserService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext context = mm.getDefaultContext();
		return context.getUserService();
	}

	/**
	 * Matches whole entries of the role's principal list. Returns an empty list on
	 * PortalException.
	 */
	private List<IDirRole> _getRolesforPrincipal(IURI principalURI) {
		// Loads every role in the role system, so the cost grows with the total number of roles.
		// The segment test picks out static role implementations before the unchecked cast to
		// StaticroleThing.
		List<IDirRole> roles = new ArrayList<IDirRole>();
		try {
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IRoleSystem roleSystem = dirSystem.getRoleSystem();			
			IThingIDList thingIDList =  roleSystem.getRoles();
			
			for(Iterator<?> it = thingIDList.getList().iterator(); it.hasNext(); ) {
				IThingID thingID = (IThingID)it.next();
				IDirRole role = roleSystem.getRoleFromThing(thingID);					        
		        IThingID staticRoleID = getImplementationID(role);	
				if(staticRoleID != null && staticRoleID.getSegments(2, 2).equalsIgnoreCase("wm_xt_staticrole")) {
					StaticroleThing staticroleThing = (StaticroleThing)staticRoleID.getThing();
			        String principals = staticroleThing.getPrincipals();
			        if(!StringTools.isEmpty(principals) && StringTools.getListFromCsv(principals).contains(principalURI.toString())) {
			        	roles.add(role);					        	
			        }
				}				
			}
			return roles;
		} catch (PortalException e) {
			logger.debug("Unable to retrieve role list for principal- "+ principalURI.toString());
			return new ArrayList<IDirRole>();
		}
	}

	/**
	 * For each role, removes the old URI, adds the new one, then invalidates the role and its
	 * members using a fresh processed list. An exception stops the loop, and roles already handled
	 * stay rewritten.
	 */
	private void _modifyRoleList(IURI oldPrincipalURI, IURI newPrincipalURI, List<IDirRole> roles) throws PortalException {
		for(Iterator<IDirRole> it = roles.iterator(); it.hasNext(); ) 
	    {
			IDirRole _role = it.next();
	        _modifyRoleMembership(oldPrincipalURI, _role, false);
	        _modifyRoleMembership(newPrincipalURI, _role, true);
	        logger.trace("StaticRoleProvider- Flushing role cache for role : "+_role.getName());
	        IDirPrincipalList processedList = new DirPrincipalListView();
	        invalidateRoleCache(_role, processedList);
		}
	}
	
	/**
	 * Adding appends to the end of the list. Removing drops only the first equal entry, so "a,b,a"
	 * with "a" removed becomes "b,a". The role must have a StaticroleThing implementation, because
	 * neither the ID nor the cast is checked.
	 */
	protected void _modifyRoleMembership(
			IURI principalURI, 
			IDirRole dirRole,
			boolean add) 
			throws PortalException 
			{
		IThingID staticRoleID = getImplementationID(dirRole);
		
		StaticroleThing staticroleThing = (StaticroleThing) staticRoleID.getThing();
		// Reloading before the edit keeps changes stored since the thing was last read from being
		// overwritten by a stale copy.
		staticroleThing.inval(); //Invalidate the cache and reload any changes that were made
		String principals = staticroleThing.getPrincipals();
		List<String> principalList = null;

		// An empty or missing principals string starts a new list, so adding to it produces a
		// single entry.
		if (StringTools.isEmpty(principals))
		{
			principalList = new ArrayList<String>();
		} else {
			principalList = StringTools.getListFromCsv(principals); 
		}
		

		if (add)
		{
			principalList.add(principalURI.toString());
		} else {
			principalList.remove(principalURI.toString());
		}

		// The entries are joined with commas and written back through setPrincipals.
		principals = StringTools.toString(principalList, ",");
		staticroleThing.setPrincipals(principals);

	}
	
	/**
	 * Keyed per role and not per principal: a role with db ID 42 gives "srp:42", which blocks
	 * nested checks of that role on this thread whatever principal they are for.
	 */
	private String getStackGuardKey(IDirRole dirRole)
	{
		return "srp:" + dirRole.getThingID().getDbID().intValue();
	}
	//Perf stuff
	static
	{
		// Same pattern as the first perf block: the values are assigned before the field
		// declarations below.
		perfIsMember = PerfUtil.actionInit("Directory", "Static Role Provider_isMemberOfRole - isMember");
		perfIsMemberGroupCheck = PerfUtil.actionInit("Directory", "Static Role Provider_isMemberOfRole - isMemberGroupCheck");
		perfIsMemberRoleCheck = PerfUtil.actionInit("Directory", "Static Role Provider_isMemberOfRole - isMemberRoleCheck");		
	}
	
	private static Object perfIsMember;
	private static Object perfIsMemberGroupCheck;
	private static Object perfIsMemberRoleCheck;
	/**
	 * Overwritten by getRoleMembership each time a member cannot be found; nothing else reads it.
	 */
	private Boolean uUIDResolutionEnabled;
	
	/**
	 * Checks whether the current principal is the given principal or a member of it
	 * (through group membership or role membership).
	 * 
	 * @param currentPrincipal the principal being checked
	 * @param dirPrincipalURI the URI of the principal listed in the role
	 * @return true if the current principal matches or is a member
	 * @throws PortalException 
	 */
	private boolean isMember(IDirPrincipal currentPrincipal, IURI dirPrincipalURI) throws PortalException
	{
		// Returns false for a null URI or principal.
		if (dirPrincipalURI == null || currentPrincipal == null)
		{
			return false;
		}
		
		// Check if they are the same.
		if (dirPrincipalURI.equals(currentPrincipal.getDirectoryURI())) 
		{
			return true;
		}
		
		PerfUtil.actionStart(perfIsMember);
		boolean result = false;
		// The type of the listed URI picks the branch. A group entry, checked for a principal that
		// is not a role, is looked up by DN among the groups that the principal's own directory
		// reports it belongs to. A role entry is handed to that role's provider, which may be this
		// class again under the guard. Any other pair gives false.
		int type = DirectoryTools.getType(dirPrincipalURI);
		int curPrincType = currentPrincipal.getType();
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		// Check if there is a user against group
		if (IDirConstants.GROUP_TYPE == type && IDirConstants.ROLE_TYPE != curPrincType) 
		{
			// check for the membership in the group
			PerfUtil.actionStart(perfIsMemberGroupCheck);
			IDirService dirService = dirSystem.getDirectoryServiceFromThingID(
			  		currentPrincipal.getDirectoryServiceThingID());
			IDirPrincipalList dirPrincipalList = dirService.getDirPrincipalProvider().getGroupMembership(currentPrincipal.getDirectoryURI());
			String dn = DirectoryTools.getDN(dirPrincipalURI);
			IDirPrincipal principal = dirPrincipalList.lookupPrincipal(dn);
			if(principal != null) { 
				result = true; 
			} 
			PerfUtil.actionEnd(perfIsMemberGroupCheck);
		} 
		else if (IDirConstants.ROLE_TYPE == type)
		{
			// check if the principal is a member of the listed role
			PerfUtil.actionStart(perfIsMemberRoleCheck);
			IRoleSystem roleSystem = dirSystem.getRoleSystem();
			// If this lookup returns null, the resulting exception is logged by the loop in
			// isMemberOfRole and the entry counts as no match.
			IDirRole dirRole = (IDirRole)dirSystem.lookup(dirPrincipalURI);
			IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());			
			result = roleProvider.isMemberOfRole(currentPrincipal.getDirectoryURI(), dirRole);
			PerfUtil.actionEnd(perfIsMemberRoleCheck);
		}
		PerfUtil.actionEnd(perfIsMember);
		return result;
	}
	
	/**
	 * Gets the list of principals of a static role, using the role cache when possible.
	 * 
	 * @param staticRoleID
	 * @return the principals as a comma separated string, or null
	 * @throws PortalException
	 */
	private String getPrincipalsFromThing(IThingID staticRoleID) throws PortalException
	{
		// A cache entry is used only when it is present, valid and not yet expired. Otherwise the
		// thing is reloaded and its string stored with the default timeout. A role whose thing is
		// not a StaticroleThing returns null and puts nothing in the cache.
		String result = null;
		
		//
		//	Get the principals names from cache and populate
		//	also the result from thing
		//
		RoleCache cache = getRoleCache();
		ICacheKey cacheKey = cache.createKey(staticRoleID.getDbID().intValue(),
						staticRoleID.getTypeID(),
						"principals", 0);

		ICacheEntry cacheEntry = getRoleCache().getEntry(cacheKey);
		if (null != cacheEntry &&
			cacheEntry.getIsValid() &&
			false == cacheEntry.isExpired(System.currentTimeMillis()))
		{
			result = (String)cacheEntry.getValue();
		}
		
		if (result == null)
		{
			if (staticRoleID.getThing() instanceof StaticroleThing)
			{
				StaticroleThing staticroleThing = (StaticroleThing) staticRoleID.getThing();
				staticroleThing.inval();
				
				result = staticroleThing.getPrincipals();
				if (cache != null)
					cache.put(cacheKey, cache.getDefaultCacheTimeout(), result);
			}
		}
		return result;
	}
	
	/**
	 * Returns the role cache.
	 */
	private RoleCache getRoleCache()
	{
		// Looks up the cache named "RoleCache" from the cache manager and casts it to RoleCache.
		ICacheManager cacheManager =
				 PortalSystem.getComponentProvider(ICacheManager.class);

	      return (RoleCache) cacheManager.getCache("RoleCache");
	}

	/**
	 * Local events are skipped here because the synchronous listener already processed them in the
	 * thread that raised them.
	 */
	public void onEvent(IDirRoleMembershipChangeEvent ev) {
		if(ev.isLocalEvent()) {
			return;
		} else { 
			processRoleMembershipChangeEvent(ev);
		}
	}
}
