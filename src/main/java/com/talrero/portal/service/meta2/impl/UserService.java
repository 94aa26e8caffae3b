/*
 * Keeps database records of directory users, groups and roles in step with the directory services,
 * and looks them up by URI, UUID or DN through stored procedures run on short-lived SQL workers.
 * initializeUser is the main path: it resolves the user by UUID, otherwise looks up or creates the
 * user row, then reconciles the user's group and role rows with the directory through checkGroups
 * and checkRoles inside a deadlock retry loop, and finally refreshes the cached thing. A static
 * LruCache of user IDs by URI is filled by getUserIDByURI and emptied by the principal event
 * listeners, the DN update methods and clearUserIDByURICache. A static set of URI strings keeps
 * two threads from syncing the same user at once. init registers the event listeners and shutdown
 * removes them and drops the lazily built admin and everyone IDs.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.init.IInitializableGroup;
import com.talrero.portal.service.dir.init.IInitializableRole;
import com.talrero.portal.service.dir.init.IInitializableUser;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.directory.IGroup;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.LruCache;
import com.talrero.rtl.util.PerfUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/** 
 * UserService service provides access to the database records of users, roles and groups
 * coming from the directory services.
 */
@Component(service = {IUserService.class, IMetaComponent.class}, property = {"name:String=User Service",
"metaContext:String=default"}, immediate = true)
public class UserService extends MetaComponent implements IUserService, IDirPrincipalLifecycleEvent.ISynchronousListener, IDirPrincipalDeleteEvent.ISynchronousListener {
    // Logger tagged with the "directory" and "service" categories; used for warnings on failed
    // initialization and debug traces of the group sync.
    private Logger logger = LoggingUtils.getLogger(getClass(), new String[]{"directory", "service"});
    
    // Built lazily by getAdminUserID from database ID 1 and reset to null in shutdown; the lazy
    // check is not synchronized, so concurrent first calls may each build an ID.
    IThingID adminUserID = null;
	IThingID everyoneGroupID = null;

	// Initial capacity of the per-call maps in checkGroups and checkRoles; it is only a sizing
	// hint, and the maps grow past it.
	private static final int DEF_USER_GROUP_COUNT = 23;
	
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {    	
    	// Activation only delegates; the event listeners are registered later, in init.
    	super.activate(config);
    }
    
	@Override
	public void init(IComponentData componentData,String phase) throws InitializationException {
		super.init(componentData, phase);
		// Registering for both event kinds lets onSynchronousEvent evict stale user IDs from the
		// static cache; shutdown removes both registrations, so init and shutdown must run as a
		// pair.
		IDirPrincipalLifecycleEvent.SynchronousListeners.add(this);
		IDirPrincipalDeleteEvent.SynchronousListeners.add(this);
	}

	@Override
	@Deactivate
    protected void deactivate() {
    	super.deactivate();
    }
    
	@Override
	public void shutdown() {
        // Clearing these forces getAdminUserID and getEveryoneGroupID to build fresh IDs from the
        // thing ID service after the next start.
        adminUserID = null;
        everyoneGroupID = null;
		IDirPrincipalLifecycleEvent.SynchronousListeners.remove(this);
		IDirPrincipalDeleteEvent.SynchronousListeners.remove(this);
		super.shutdown();
	}
	
	/**
	 * Check the given user. The current behavior is a no-op.
	 * @throws MetaException 
	 */
	@Override
	public IThingID checkUser(IThingID userID) throws MetaException {
		// Returns the argument unchanged, null included, and never throws.
		return userID;
	}

	
	/**
	 * Get admin user.
	 * kept for Backward compatibility
	 */
	public IUser getAdminUser() {
		// The cast relies on the thing behind database ID 1 being an IUser; getThing loads it
		// through the lazily built ID.
		return (IUser) getAdminUserID().getThing();
	}
	
	
	/**
	 * Get ID for the admin user.
	 */
	@Override
	public IThingID getAdminUserID() {
		// The first call builds the ID; later calls return the same object until shutdown resets
		// the field.
		if (adminUserID == null)
			adminUserID = mc.getThingIDService().createThingID("user", 1);
		return adminUserID;
	}
	
	/**
	 * Get everyone group.
	 * kept for Backward compatibility
	 */
	@Override
	public IGroup getEveryoneGroup() {
		// The cast relies on the thing behind database ID 4 being an IGroup.
		return (IGroup) getEveryoneGroupID().getThing();
	}
	
	/**
	 * Get ID for the everyone group.
	 */
	@Override
	public IThingID getEveryoneGroupID() {
		if (everyoneGroupID == null)
			everyoneGroupID = mc.getThingIDService().createThingID("group", 4);
		return everyoneGroupID;
	}

	
	/**
	 * Get group ID for given URI, or null if unknown
	 */
	public IThingID getGroupIDByURI(IURI uri) throws MetaException {
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				int[] outTypes = {Types.INTEGER}; 
				Object[] inParams = {uri.toString()};
				// spGroupLookup hands back the group's database ID in its single INTEGER out
				// parameter; 0 means no group row matched the URI string, reported to the caller
				// as null.
				Object[] outParams = sw.executeQueryProcOut("spGroupLookup",inParams,outTypes);
				int dbId = Atomic.getInt(outParams[0]);
				if (dbId==0)
					return null;
				return mc.getThingIDService().createThingID("group",dbId);
			} finally {
				// Closing in finally returns the worker even when the procedure throws; the
				// SQLException is then wrapped in a MetaException.
				sw.close();
			}
		} catch (SQLException x) {
			// convert to a metastore exception
			throw new MetaException(x);
		}
	}
	
	/**
	 * get a page of group IDs for the given DN prefix
	 * @throws MetaException 
	 */
	public IThingIDList getGroups(String dnPrefix, int startIndex, int endIndex) throws MetaException {
		// Paging is left to ResultSetUtil, with the DN prefix as the only procedure input and the
		// indexes passed through unchanged.
		return ResultSetUtil.basicPagedThingList(startIndex, endIndex, 
			new Object[] {dnPrefix},"spGroupList", mc);
	}

	/**
	 * Get role ID for given URI, or null if unknown
	 */
	public IThingID getRoleIDByURI(IURI uri) throws MetaException {
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				int[] outTypes = {Types.INTEGER}; 
				Object[] inParams = {uri.toString()};
				// Same lookup as for groups, against spRoleLookup; role IDs are not cached, unlike
				// user IDs.
				Object[] outParams = sw.executeQueryProcOut("spRoleLookup",inParams,outTypes);
				int roleDbID = Atomic.getInt(outParams[0]);
				if (roleDbID==0)
					return null;
				return mc.getThingIDService().createThingID("role",roleDbID);
			} finally {
				sw.close();
			}
		} catch (SQLException x) {
			// convert to a metastore exception
			throw new MetaException(x);
		}
	}
	
	/** Cache for user IDs by URI. */
	private static final LruCache UserIDByURICache = new LruCache(10000, 3600000l);
	
	/**
	 * get user ID for given URI, or null if unknown
	 */
	@Override
	public IThingID getUserIDByURI(IURI uri) throws MetaException {
		// The cache is static, built with 10000 and 3600000, and shared by every instance; a hit
		// returns without touching the database.
		IThingID userID = (IThingID) UserIDByURICache.get(uri);
		if (null != userID) {
			return userID;
		}
		
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				int[] outTypes = {Types.INTEGER}; 
				Object[] inParams = {uri.toString()};
				Object[] outParams = sw.executeQueryProcOut("spUserLookup",inParams,outTypes);
				int userDbID = Atomic.getInt(outParams[0]);
				// A miss is not cached, so every lookup of an unknown URI runs spUserLookup again.
				if (userDbID==0)
					return null;
				userID =  mc.getThingIDService().createThingID("user",userDbID);
				// Only found IDs are stored; they leave the cache through onSynchronousEvent,
				// updateDistinguishedName, updateDirectoryName or clearUserIDByURICache.
				UserIDByURICache.put(uri, userID);
				return userID;
			} finally {
				sw.close();
			}
		} catch (SQLException x) {
			// convert to a metastore exception
			throw new MetaException(x);
		}
	}

	/**
	 * return a list of users within a given(db id) Directory object
	 *  
	 */
	public IThingIDList getUsers(IThingID directoryID, int startIndex, int endIndex) throws MetaException {
		// The directory's thing ID is turned into its database ID, which is the single input of
		// spUsersListByID.
		return ResultSetUtil.basicPagedThingList(startIndex, endIndex, 
				new Object[]{Atomic.getDbID(directoryID)}, "spUsersListByID", mc);
	}
	

	/**
	 * return a list of users within a given(dn) Directory object
	 *  
	 */
	public IThingIDList getUsers(String dnPrefix, int startIndex, int endIndex) throws MetaException {
		return ResultSetUtil.basicPagedThingList(startIndex, endIndex, 
			new Object[]{dnPrefix}, "spUsersList", mc);
	}
	
	@Override
	public IThingID initializeGroup(IInitializableGroup group) throws MetaException {
		// Groups and roles share the perf_Group_Init counter; actionEnd sits in finally so every
		// start is matched by an end, on failure too.
		PerfUtil.actionStart(MetaSystem.perf_Group_Init);
		int dbID = 0; 
		try {
            ISqlWorker sw = mc.createWorker();
			try {
                // The order is fixed by spGroupAddUpdate: URI string, name, current time in
                // milliseconds, email; the getters may throw PortalException, which is caught
                // below.
                Object[] inParams = {
                    group.getDirectoryURI().toString(),
                    group.getName(),
                    BigDecimal.valueOf(System.currentTimeMillis()),
                    group.getEmail()
                };
                int[] outTypes = {Types.INTEGER};
                Object[] outParams = sw.executeQueryProcOut(
                        "spGroupAddUpdate",
                        inParams,
                        outTypes
                );
                // The procedure inserts or updates the group and returns its database ID.
                dbID = Atomic.getInt(outParams[0]);
			} finally {
				sw.close();
			}    
		} catch (PortalException dirExp) {
		    // Directory and SQL failures are both logged and wrapped in MetaException, so callers
		    // see a single exception type.
		    logger.warn("Error initializing group due to directory exception",dirExp);
			throw new MetaException(dirExp);    
		} catch (SQLException e) {
		    logger.warn("Initialize Group failed",e);
			throw new MetaException(e);
		}finally {
			PerfUtil.actionEnd(MetaSystem.perf_Group_Init);
		}
        // The ID is built and refreshed after the perf action has ended; refreshThing(id, true)
        // reloads the thing so a changed name or email shows.
        IThingID id = mc.getThingIDService().createThingID("group", dbID);
        mc.getThingService().refreshThing(id,true);
        return id;
	}

	@Override
	public IThingID initializeRole(IInitializableRole role) throws MetaException {
		PerfUtil.actionStart(MetaSystem.perf_Group_Init);
		int dbID = 0; 
		try {
            ISqlWorker sw = mc.createWorker();
			try {	
                // spRoleAddUpdate takes the name before the URI, the reverse of the group
                // procedure's order.
                Object[] inParams = {
                    role.getName(),
                    role.getDirectoryURI().toString(),
                    BigDecimal.valueOf(System.currentTimeMillis()),
                    role.getEmail()
                };
                int[] outTypes = {Types.INTEGER}; 
                Object[] outParams = sw.executeQueryProcOut(
                        "spRoleAddUpdate",
                        inParams,
                        outTypes
                );
                dbID = Atomic.getInt(outParams[0]);
			} finally {
				sw.close();
			}    
		} catch (PortalException dirExp) {
		    logger.warn("Error initializing role due to directory exception", dirExp);
			throw new MetaException(dirExp);    
		} catch (SQLException e) {
		    logger.warn("Initialize Role failed", e);
			throw new MetaException(e);
		}finally {
			PerfUtil.actionEnd(MetaSystem.perf_Group_Init);
		}
        IThingID id = mc.getThingIDService().createThingID("role", dbID);
		mc.getThingService().refreshThing(id, true);
        return id;
	}
    
    // One handler per service instance, shared by all threads that run initializeUser's retry
    // loop.
    private DeadlockHandler dlh = new DeadlockHandler();
 
	// Holds the directory URI strings of users now being initialized; the check and the add happen
	// inside synchronized(this) and the remove happens in initializeUser's inner finally.
	static Set<String> locks =  Collections.synchronizedSet(new HashSet<String>());

    /** Initialize user based upon IDirPrincipal (URI-based) filters. */
    @Override
    public IThingID initializeUser(IInitializableUser dsuser) throws MetaException {
        PerfUtil.actionStart(MetaSystem.perf_User_Init);
        
        // One timestamp per call goes to spUserAddUpdate and to every group and role add, so all
        // rows written by this sync carry the same time.
        BigDecimal currentTime = BigDecimal.valueOf(System.currentTimeMillis());
        IThingID userID = null;
        
        try{
			// A user resolved by UUID is returned at once, with no database write, no group or
			// role sync and no refresh.
			userID = DirectoryTools.resolveUserByUUID(dsuser);
			if(userID!=null){
			    return userID;
			}
			IGroup everyone = (IGroup) getEveryoneGroupID().getThing();
		    everyone.getDirectoryURI();
		    Integer userDb = null;

		    IURI directoryURI1 = dsuser.getDirectoryURI();
		    // May come from the cache; null means no user row exists yet, and spUserAddUpdate
		    // below creates one.
		    userID = getUserIDByURI(directoryURI1);

		    String lock = directoryURI1.toString().intern();
		    // The monitor makes the contains-then-add pair atomic for callers on this instance.
		    synchronized (this) {
		    	//check if the same user is already being processed
			    if (locks.contains(lock)) {
					   // Another thread is already syncing this URI, so this call only touches the
					   // row with the ID, timestamp and URI, passing null name, email and UUID,
					   // and returns without group or role sync and without refresh; this database
					   // work runs while the monitor is held.
					   ISqlWorker worker = mc.createWorker();
					   try {
							Object[] rgoU = {userID==null ? null : userID.getDbID(), null,null,currentTime,directoryURI1.toString(),null};
					        int[] outTypes1 = {Types.INTEGER}; 
					        Object[] rgo = worker.executeQueryProcOut("spUserAddUpdate", rgoU,outTypes1);
					        userDb = (Integer)rgo[0];
					        if(null==userID) {
					         userID =  Atomic.createValidThingId("user", Atomic.getInt(userDb), mc);
					        }
					   }
					   finally{
					   	 worker.close();
					   }
					   return userID;
						
				  }
				  else{
				   	// Claims the URI; the try whose finally removes it starts right after, so
				   	// every later path releases the claim.
				   	locks.add(lock);
				  }
		    }
		    

		    try{

			   if (logger.isDebugEnabled())
					logger.debug("Initializing user: " + directoryURI1);

				// The full row: existing database ID or null, name, email, timestamp, URI and
				// UUID.
				Object[] rgoU = {userID==null ? null : userID.getDbID(), dsuser.getName(),dsuser.getEmail(),currentTime,directoryURI1.toString(),dsuser.getUUID()};
	
				ISqlWorker worker = mc.createWorker();
				try { 
					int[] outTypes1 = {Types.INTEGER}; 
					Object[] rgo = worker.executeQueryProcOut("spUserAddUpdate", rgoU,outTypes1);
					// The cast relies on the driver returning an Integer; userDb is then the user
					// key for every group and role procedure below.
					userDb = (Integer)rgo[0];
					if(null==userID) {
					 // When the lookup missed, the ID is built from the database ID the procedure
					 // just returned.
					 userID =  Atomic.createValidThingId("user", Atomic.getInt(userDb), mc);
					}
				}
				finally{
					worker.close();
				}
				List<IDirPrincipal> memberships = null;
				List<IDirPrincipal> roles = null;
				if (userID!=null){
				 // Memberships and roles are read from the directory before the second worker
				 // opens; a null list, meaning the user reports none, skips its check and leaves
				 // the stored rows as they are.
				 if (dsuser.hasMemberships()) 
				 	memberships = ensureInitialized(dsuser.retrieveMemberships(userID));
				 if (dsuser.hasRoles())
				 	roles = ensureInitialized(dsuser.retrieveRoles(userID));
				}
				ISqlWorker sw = mc.createWorker();
				try { 
					// After handleDeadlock returns, the loop reruns both checks from a fresh
					// listing; the loop ends only through break or an exception, including one
					// thrown by handleDeadlock.
					dlh.initDeadlock();
					while (true) {
						try {
							if (userID!=null) {
								if (memberships!=null) {
									boolean groupChanged = checkGroups(sw, userDb, memberships, currentTime);
									// The flags tell the caller whether any membership row was
									// added or removed in this sync.
									dsuser.setHasNewGroups(groupChanged);
								}
								if (roles!=null) {
									boolean roleChanged = checkRoles(sw, userDb, roles, currentTime);
									dsuser.setHasNewRoles(roleChanged);
								}
							}
							break;
						} catch (DeadlockException e) {
							dlh.handleDeadlock(e);
						}
					}
				} finally {
					sw.close();
				}
		    }
		    finally{
		    	// Releases the URI claim whether the sync finished or threw.
		    	locks.remove(lock);
		    }
		}
       catch (SQLException x) {
            logger.warn("Initialize User failed",x);
            throw new MetaException(x);
        } catch (PortalException dirExp) {
            logger.warn("Initialize User failed",dirExp);
            throw new MetaException(dirExp);            
        } finally {
            PerfUtil.actionEnd(MetaSystem.perf_User_Init);
        } 
        // Reached only by the full sync path, never by the UUID or in-progress early returns.
        mc.getThingService().refreshThing(userID,true);
        return userID;
    }
    
    /** Make sure objects in list are initialized, for multi-threaded access. */
    private List<IDirPrincipal> ensureInitialized(List<IDirPrincipal> principals) throws PortalException {
        // Calls getDirectoryURI on each principal only for its side effect; a PortalException from
        // any of them aborts initializeUser with a MetaException.
        for (int i=0; i < principals.size(); i++) {
            IDirPrincipal p = principals.get(i);
            p.getDirectoryURI();
        }
        return principals;
    }
        
    private boolean checkGroups(ISqlWorker worker, Integer userDb, List<IDirPrincipal> memberships, BigDecimal currentTime) throws SQLException, MetaException ,DeadlockException, PortalException {
        // Stored groups are keyed by lowercased DN, with the DN as stored kept as the value for
        // the delete call.
        ResultSet rs = worker.executeQueryProcResult("spUserGroupList", new Object[]{userDb});
        HashMap<String, String> groupListDb = new HashMap<String, String>(DEF_USER_GROUP_COUNT);
				
        while (rs.next()) {
            // Names are lowercased on both sides so the comparison with directory URIs ignores
            // case; the delete and add calls receive the DN as stored and as the directory gives
            // it, since TBLGROUP's DN (as spGroupAddUpdate and the ACEs on the group keep it) is
            // compared with case.
            String groupName = rs.getString(1).toLowerCase();
            if (logger.isDebugEnabled())
                logger.debug("Found database group for user " + userDb + ": " + groupName);
            groupListDb.put(groupName, rs.getString(1));
        }
        
		// cache group stuff so we don't have to keep accessing the directory service
		HashMap<String, IDirPrincipal> groupListLDAP = new HashMap<String, IDirPrincipal>(DEF_USER_GROUP_COUNT);
				
		// Directory groups are keyed the same way; two URIs that differ only in case collapse to
		// the last one listed.
		for (IDirPrincipal group : memberships) {
		     String groupName = group.getDirectoryURI().toString().toLowerCase();
		     if (logger.isDebugEnabled())
				   logger.debug("Found LDAP group for user " + userDb + ": " + groupName);
		     groupListLDAP.put(groupName, group);
		}
		
		// the everyone group is never removed and never added here
		IGroup everyone = (IGroup) getEveryoneGroupID().getThing();
		// A null value under the everyone key keeps its row out of the removal loop, since the key
		// is present, and out of the add loop, which skips null values. Example: stored {cn=a,
		// everyone}, directory {CN=A, cn=b}: nothing is deleted, cn=b is added, and the result is
		// true.
		groupListLDAP.put(everyone.getDirectoryURI().toString().toLowerCase(),null);
		
		boolean groupChanged = false;
		
		//remove from groupListDB if not in groupListLDAP
		for (Iterator it=groupListDb.keySet().iterator(); it.hasNext(); ) {
		     String groupDN = (String)it.next();
		     if (groupListLDAP.containsKey(groupDN) == false) {
   			    groupChanged = true;	
		        if (logger.isDebugEnabled())
                    logger.debug("Removing group: " + groupDN);
                // The lowercase key maps back to the DN as stored, which is what spUserGroupDelete
                // receives.
                worker.executeUpdateProc("spUserGroupDelete", new Object[]{userDb, groupListDb.get(groupDN)});
			 }
	    }

	    /*Add to the groupListDB if not in the groupListLDAP*/

	    for( Iterator<String> it = groupListLDAP.keySet().iterator(); it.hasNext(); ) {
			String groupDN = it.next();
			if (groupListDb.containsKey(groupDN) == false) {
				// The cast relies on the membership list holding IDirGroup objects.
				IDirGroup group = (IDirGroup) groupListLDAP.get(groupDN);
				if (group==null)
					continue;
				groupChanged =  true;	
				if (logger.isDebugEnabled())
					logger.debug("Adding group: " + groupDN);
				 // The add passes the URI as the directory gives it, with the name, the shared
				 // timestamp and the email.
				 worker.executeUpdateProc("spUserGroupAdd", new Object[]{userDb, group.getDirectoryURI().toString(), group.getName(),currentTime,group.getEmail()});    
			}
		}
	    return groupChanged;
	}
	
	// Reconciles roles the same way as groups, but no role is exempt, so a non-null empty list
	// deletes every stored role. Example: stored {cn=r1, cn=r2}, directory {CN=R2, cn=r3}: cn=r1
	// is deleted, cn=r3 is added, and the result is true.
	private boolean checkRoles(ISqlWorker worker, Integer userDb, List<IDirPrincipal> roles, BigDecimal currentTime) throws SQLException, MetaException, DeadlockException, PortalException {
		
		boolean roleChanged = false;
		
		ResultSet rsRole = worker.executeQueryProcResult("spUserRoleList", new Object[]{userDb});		
		// keyed by the lowercased DN, holding the DN as stored, as checkGroups does
		HashMap<String, String> roleListDb = new HashMap<String, String>(DEF_USER_GROUP_COUNT);
		while (rsRole.next()) {
			roleListDb.put(rsRole.getString(1).toLowerCase(), rsRole.getString(1));
        }
		        		
		HashMap<String, IDirPrincipal> roleListLDAP = new HashMap<String, IDirPrincipal>(DEF_USER_GROUP_COUNT);

	    for (IDirPrincipal role : roles) {
            roleListLDAP.put(role.getDirectoryURI().toString().toLowerCase(),role);
	    }
	    
	    //remove if not in ROLELISTLDAP
	    for (Iterator it=roleListDb.keySet().iterator(); it.hasNext(); ) {
	        String dn = (String)it.next();
	     	if (roleListLDAP.containsKey(dn) == false) {
	     		roleChanged = true;
		    	 worker.executeUpdateProc("spUserRoleDelete", new Object[]{userDb, roleListDb.get(dn)});
			}
		}
	    // now add the ones that aren't already in the roleListDB
	    for (Iterator<String> it=roleListLDAP.keySet().iterator(); it.hasNext(); ) {
	      String dn =  it.next();
	      if (roleListDb.containsKey(dn) == false) {
	    	IDirRole role = (IDirRole) roleListLDAP.get(dn);
	    	if (role==null){
				continue;
	    	}
	    	roleChanged = true;
		    worker.executeUpdateProc("spUserRoleAdd", new Object[]{userDb, role.getDirectoryURI().toString(), role.getName(),currentTime,role.getEmail()});		
	      }
	    }
	    return roleChanged;
	}
	
	

	/**
	 * Set the admin user authentication URI.
	 */
	public void setAdminUserURI(IURI uri) throws MetaException {
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				// The admin user's database ID and the new URI string; the refresh is inside the
				// try, so it runs only after the update succeeded.
				Object[] inParams = {getAdminUserID().getDbID(),uri.toString()};
				sw.executeUpdateProc("spSetUserUri",inParams);
				mc.getThingService().refreshThing(getAdminUserID(), true);
			} finally {
				sw.close();
			}
		} catch (SQLException x) {
			// convert to a metastore exception
			throw new MetaException(x);
		}
	}
	
	public void setEveryoneGroupURI(IURI uri) throws MetaException {
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				// Same as setAdminUserURI, for the everyone group's row and spSetGroupUri.
				Object[] inParams = {getEveryoneGroupID().getDbID(),uri.toString()};
				sw.executeUpdateProc("spSetGroupUri",inParams);
				mc.getThingService().refreshThing(getEveryoneGroupID(), true);
			} finally {
				sw.close();
			}
		} catch (SQLException x) {
			// convert to a metastore exception
			throw new MetaException(x);
		}
	}
	
	public void updateDirectoryName(String oldDir, String newDir ) throws MetaException{

		try {
		    ISqlWorker sw = mc.createWorker();
		    try {
			Object[] inParams = {oldDir,newDir};
			// Renames DNs from oldDir to newDir with two inputs, while updateDistinguishedName
			// also passes a type.
			sw.executeUpdateProc("spUserGroupUpdateDN",inParams);
		    } finally {
			sw.close();
		    }
		} catch (SQLException x) {
		    //convert to a metastore exception
		    throw new MetaException(x);
		} finally {
			// Evicting in finally drops the old URI from the user ID cache even when the update
			// failed.
			invalidUserIDCache(new URI(oldDir));
		}
	 }

	
	public void updateDistinguishedName(String oldDN, String newDN,int type) throws MetaException {
		// A negative type is logged and the method returns before any database or cache change.
		if (type < 0){
			logger.warn("Unable to invalidate directory service cache for principal - "+oldDN+" invalid Type: "+type);
			return;
		}
		IURI oldURI = new URI(oldDN);
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				Object[] inParams = {oldDN,newDN,type};
				// The database rename runs before the directory cache step, so a later
				// PortalException does not undo it.
				sw.executeUpdateProc("spUserGroupUpdateDN",inParams);
				
				//invalidate the OLD DN in the cache
				IDirService dirService = getDirServiceForPrincipal(oldDN);
                logger.trace("Invalidating directory service cache " + dirService.getComponentName() + " for principal " + oldDN);
				dirService.getDirCache().invalidatePrincipal(oldURI);
			} finally {
				sw.close();
			}
		} catch (SQLException x) {
			// convert to a metastore exception
			throw new MetaException(x);
        } catch (PortalException p) {  
	        logger.warn("Unable to invalidate directory service cache for principal - "+oldDN);
        } finally {
			// Runs even after a SQLException: it looks up the user under the new DN, refreshes
			// that thing and evicts the old URI from the cache.
			IThingID userID = getUserIDByURI(new URI(newDN));
			mc.getThingService().refreshThing(userID, true);
			invalidUserIDCache(oldURI);
        }
	}
    /*
       Determines the directory service a principal DN belongs to; the second
       "//"-delimited part of the DN is the directory service name.
    */  
    private IDirService getDirServiceForPrincipal(String dn) throws PortalException {
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        // The DN is split on "//", and element 1 names the directory service, which is mapped to a
        // thing ID and then to the service.
        ArrayList dsName = StringTools.getDelimitedList(dn,"//",false);
        IThingID ldapServiceId = dirSystem.getDirectoryServiceFromName((String)dsName.get(1));
        return dirSystem.getDirectoryServiceFromThingID(ldapServiceId);
    }
	private void invalidUserIDCache(IURI uri){
		// A null URI is ignored.
		if (null == uri) return;
		UserIDByURICache.remove(uri);
	}
	public void updateUUID (String uuid , String DN, int type) throws MetaException {
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				if (logger.isTraceEnabled())
					logger.trace("Updating UUID to " + uuid + " for principal with DN : " +DN);
			    // The inputs go to spSetUserGroupUUID in the order UUID, DN, type.
			    sw.executeUpdateProc("spSetUserGroupUUID",new Object[]{uuid,DN,type});  
			}finally {
				sw.close();
			}
		} catch (SQLException x) {
			logger.warn("UUID updation failed for principal with DN - ", x);
			// convert to a metastore exception
			throw new MetaException(x);
		}
    }
    
    public Map<String, Object> getUserDetailsByURI(IURI uri) throws MetaException{
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				// Three out parameters, an INTEGER ID and two NVARCHAR strings, become the map
				// keys IDTHING, EMAIL and UUID.
				int[] outTypes = {Types.INTEGER, Types.NVARCHAR, Types.NVARCHAR}; 
				Object[] inParams = {uri.toString()};
				Object[] rgResult = sw.executeQueryProcOut("spUserDetailsByURI", inParams, outTypes);
				Map<String,Object> userDetails = new HashMap<String,Object>();
				userDetails.put("IDTHING", Integer.valueOf(Atomic.getInt(rgResult[0])));
				userDetails.put("EMAIL", Atomic.getString(rgResult[1]));
				userDetails.put("UUID", Atomic.getString(rgResult[2]));
				return userDetails;
			} finally {
				sw.close();
			}
		} catch (SQLException x) {
			// convert to a metastore exception
			throw new MetaException(x);
		} catch (Exception e) {
            // Any non-SQL exception is logged and the method returns null, so callers must handle
            // null as well as MetaException.
            logger.warn("Unable to get the details for user :" +uri.toString());
		}
		return null;
    }
    
    public Map<String, Object> getUserDetailsByUUID(String uuid) throws MetaException{
		try {
			ISqlWorker sw = mc.createWorker();
			try {
				int[] outTypes = {Types.INTEGER, Types.NVARCHAR, Types.NVARCHAR}; 
				Object[] inParams = {uuid};
				// Same as getUserDetailsByURI, but the third out parameter is the DN, stored under
				// the key DN.
				Object[] rgResult = sw.executeQueryProcOut("spUserDetailsByUUID", inParams, outTypes);
				Map<String,Object> userDetails = new HashMap<String,Object>();
				userDetails.put("IDTHING", Integer.valueOf(Atomic.getInt(rgResult[0])));
				userDetails.put("EMAIL", Atomic.getString(rgResult[1]));
				userDetails.put("DN", Atomic.getString(rgResult[2]));
				return userDetails;
			} finally {
				sw.close();
			}
		} catch (SQLException x) {
			// convert to a metastore exception
			throw new MetaException(x);
		} catch (Exception e) {
            // Non-SQL failures are logged only at trace level and the method returns null.
            logger.trace("User with UUID: " + uuid + "is not present in MWS Tables");
		}
		return null;
    }

    public void invalidateUserUUID() throws MetaException{
    	try {
    		ISqlWorker sw = mc.createWorker();
    		try {
    			// Clears the UUID of every user row in one statement; getEmptyUUIDUsers then lists
    			// every user's DN.
    			sw.executeUpdate("UPDATE TBLUSER SET UUID = NULL");
    		} finally {
				sw.close();
			}
    	}
    	catch (SQLException x) {
			// convert to a metastore exception
			logger.trace("Invalidation of User UUID in MWS Tables failed");
			throw new MetaException(x);
		}
    }
    
    public List<String> getEmptyUUIDUsers() throws MetaException{
        List<String> userList = new ArrayList<String>();
    	try {
    		ISqlWorker sw = mc.createWorker();
    		try {
                // The rows are read before the worker closes; the returned list is new and empty
                // when no row matches.
                ResultSet rs = sw.executeQuery("SELECT DN FROM TBLUSER WHERE UUID IS NULL");
                while(rs.next()) {
                    userList.add(rs.getString("DN"));
                }
                return userList;
    		} finally {
				sw.close();
			}
    	}
    	catch (SQLException x) {
			// convert to a metastore exception
			logger.trace("Retrieval of Users with empty uuid from MWS Tables failed");
			throw new MetaException(x);
		}

    }
	
	/**
	   When a principal was changed or removed, evict the cached user IDs
	   corresponding to it.
	 */
        @Override
	public void onSynchronousEvent(IDirPrincipalLifecycleEvent ev) {
		// Only actions 1 and 2 evict; a delete event also evicts its directory URI besides the
		// principal URI.
		int action = ev.getAction();
		if (1 == action || 2 == action  ) { 
			UserIDByURICache.remove(ev.getPrincipalURI());
			if (ev instanceof IDirPrincipalDeleteEvent) {
				UserIDByURICache.remove(((IDirPrincipalDeleteEvent) ev).getDirectoryURI());
			}
		}
	}
	
	public void clearUserIDByURICache() {
		// The cache is static, so this empties it for every instance.
		UserIDByURICache.clear();
	}
	
        @Override
	public void onSynchronousEvent(IDirPrincipalDeleteEvent ev) {
		// A delete event is handled as a lifecycle event through the cast.
		onSynchronousEvent((IDirPrincipalLifecycleEvent) ev);
	}
    
    /**
     * 
     * @param directoryID ID of the directory service, or null to count the users of all valid directories
     * @return the number of users
     * @throws MetaException
     */
    public int getUsersCount(IThingID directoryID) throws MetaException {
    	// Null means counting across all valid directories, by delegating with includeInvalid
    	// false.
    	if(directoryID==null){
    	  return getUsersCount(false);
    	}
    	String dbName = directoryID.getThing().getName();
        try {
          ISqlWorker sw = mc.createWorker();
          try {
                // A one-element list holding the directory's name, the same input shape as the
                // boolean variant.
                Object[] rgo = {Collections.singletonList(dbName)};
                int[] rgi =  {Types.INTEGER}; 
                rgo = sw.executeQueryProcOut("spUsersCount", rgo, rgi);
          	  return Atomic.getInt(rgo[0]);
          }
          finally{
        	  sw.close();
          }  
        } 
          catch(SQLException e) {
            throw new MetaException(e);
          }
    }
  
  	 /**
  	 * 
  	 * @param includeInvalid flag for inclusion or exclusion of invalid directories.
  	 * 		  when 'true' : includes all directories in the processing.
  	 * 		  when 'false' : excludes invalid directories from processing.
  	 * @return the number of users
  	 * @throws MetaException
  	 */
  	public int getUsersCount(boolean includeInvalid) throws MetaException {
      try {
          ISqlWorker sw = mc.createWorker();
          try {
        	List<String> dbNames = new ArrayList<String>();
            // With includeInvalid true the list stays empty; otherwise it collects the names of
            // the services from getDirectoryServices(true), skipping any whose thing fails to
            // load.
            if(!includeInvalid) {
              IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
              IThingIDList tList = dirSystem.getDirectoryServices(true);
              for(IThingID thingID : tList.getList()){
              	  try{
              		  dbNames.add(thingID.getThing().getName());
              	  }
              	  catch(Exception e){
              		  logger.warn("errror while fetching the 'name' of dir service: "+thingID,e);
              	  }
              }
            }
            Object[] rgo = {dbNames};
            int[] rgi =  {Types.INTEGER}; 
            rgo = sw.executeQueryProcOut("spUsersCount", rgo, rgi);
            return Atomic.getInt(rgo[0]);
          } 
          finally {
            sw.close();
          }
      } 
      catch(Exception e) {
            // Every exception, including failures to get the directory system, is wrapped in
            // MetaException.
            throw new MetaException(e);
      }
    }
    
}
