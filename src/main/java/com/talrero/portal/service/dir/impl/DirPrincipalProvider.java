/*
 * Authenticates directory users, registers principals in the metadata store and works out which
 * groups and roles a principal belongs to. Authentication first tries a cached password hash and
 * only falls back to the subclass's authenticateImpl when that hash does not match.
 * getRoleMembership looks the principal up, checks RoleCache, and marks the principal in
 * thread-local storage while it works. It then asks role resolvers, or tests every role under the
 * role root and adds roles reached through groups. Group membership is flattened by
 * populateGroupMembership, which reads GroupCache and calls the subclass's queryGroupMembership.
 */
package com.talrero.portal.service.dir.impl;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.impl.GroupCache;
import com.talrero.portal.service.cache.impl.RoleCache;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirAuthenticatorEx;
import com.talrero.portal.service.dir.IDirCache;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleResolver;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.init.IInitializableGroup;
import com.talrero.portal.service.dir.init.IInitializablePrincipal;
import com.talrero.portal.service.dir.init.IInitializableRole;
import com.talrero.portal.service.dir.init.IInitializableUser;
import com.talrero.portal.service.dir.init.impl.InitializableGroup;
import com.talrero.portal.service.dir.init.impl.InitializableRole;
import com.talrero.portal.service.dir.init.impl.InitializableUser;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.sc.directory.DirectoryException;
import com.talrero.sc.directory.DirectorySystemFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;

/**
 * base class for providing implementation capabilities
 */
abstract public class DirPrincipalProvider implements IDirPrincipalProvider, IDirConstants {

    /**
     * The logger is created for the concrete subclass's class, under the directory and service
     * categories.
     */
    private Logger logger = LoggingUtils.getLogger(this.getClass(), new String[]{"directory", "service"});

    /**
     * When membership quick search is on, a principal with more groups than this uses
     * groupRoleQuickLookupV2 instead of groupRoleQuickLookup. The value comes from the
     * roleCalcThreshHold system property, with 50 passed to parseIntDef as the default.
     */
    int roleCalcThreshHold = StringTools.parseIntDef(System.getProperty("roleCalcThreshHold"), 50);
    public static final String NESTED_GROUOPS_PROP = "nestedGroups";
    /**
     * Set once in the constructor. Its query provider is used for lookups in initializePrincipal
     * and getGroupMembership, and its cache holds password hashes.
     */
    protected DirService m_dirService;
    /**
     * Used to build per-service perf action names in populateGroupMembership.
     */
    protected String m_dirServiceName;
    /**
     * Shared by every instance and filled lazily by getRoleTypesToSkip; stays null until the first
     * library-mode role check.
     */
    static List<String> roleTypesToSkip = null;

    /**
     * standard constructor, saves off the dirService.
     *
     * @param dirService the dir provider for this directory location.
     */
    protected DirPrincipalProvider(DirService dirService) {
        m_dirService = dirService;
        // If reading the service's name throws, the warning is logged and "<unknown>" is used, so
        // construction never fails over the name.
        try {
            m_dirServiceName = ((dirService.getDirectoryServiceThing()).getName());
        } catch (Exception e1) {
            logger.warn(e1.getMessage(), e1);
            m_dirServiceName = "<unknown>";
        }
    }

    public void authenticateUser(IDirUser dirUser, Object credentials) throws PortalException, AuthenticationException {
        // The callback returned here is dropped, so authenticationCallback never runs and no new
        // hash is cached through this entry point.
        authenticateUserEx(dirUser, credentials);
    }

    /**
     * Carries the outcome of authenticateUserEx to the caller, who decides when to call
     * authenticationCallback and so store the hash.
     */
    public static class DirAuthenticationCallback implements IDirAuthenticatorEx.IDirAuthenticationCallback {

        private boolean usedCacheAuth;
        private String passwordHash;
        private IDirCache cache;

        public DirAuthenticationCallback(boolean usedCacheAuth, String passwordHash, IDirCache cache) {
            this.usedCacheAuth = usedCacheAuth;
            this.passwordHash = passwordHash;
            this.cache = cache;
        }

        public void authenticationCallback(IDirUser user) throws PortalException {
            // A null hash means there were no credentials or hashing failed, and then nothing is
            // written to the cache.
            if (passwordHash != null) {
                cache.putPasswordHash(user.getURI(), passwordHash);
            }
        }

        public boolean usedCacheAuth() {
            return usedCacheAuth;
        }

    }

    /**
     * Example: with a cached hash that matches credentials.toString(), the method returns a
     * callback with usedCacheAuth true and authenticateImpl is never called. Otherwise it hashes
     * the credentials, calls authenticateImpl and returns a callback with usedCacheAuth false and
     * the new hash. Null credentials skip both hash steps but still reach authenticateImpl.
     */
    public IDirAuthenticatorEx.IDirAuthenticationCallback authenticateUserEx(IDirUser user, Object credentials) throws PortalException,
            AuthenticationException {
        IDirCache cache = m_dirService.getDirCache();
        String passwordHash = cache.getPasswordHash(user.getURI());
        String testHash = null;
        try {
            if (credentials != null) {
                if ((passwordHash != null)
                        && (CipherUtil.hashEquals(passwordHash, credentials.toString()))) {
                    // the cached hash has just verified, so it is kept instead of deriving a new one
                    return new DirAuthenticationCallback(true, passwordHash, cache);                    
                }
                testHash = CipherUtil.hash(credentials.toString());}        
        } catch (UnsupportedEncodingException e) {
            logger.warn(e.getMessage());
        }
        // authenticateImpl reports bad credentials by throwing, so the callback below is only
        // built after the directory accepted them.
        this.authenticateImpl(user, credentials);
        return new DirAuthenticationCallback(false, testHash, cache);
    }
    
    /**
     * authenticates a directory user
     *
     * @param dirPrincipal the user to authenticate
     * @param credentials  the password (as a string)
     * @throws com.talrero.portal.PortalException          on failure
     * @throws com.talrero.portal.service.dir.AuthenticationException on invalid credentials
     */
    abstract protected void authenticateImpl(IDirUser dirPrincipal, Object credentials) throws PortalException,
            AuthenticationException;
    
    protected RoleCache getRoleCache() {
        // Returns whatever the "cache" component provider holds under "RoleCache", which may be
        // null; getRoleMembership checks for that.
        ICacheManager cacheManager = (ICacheManager) PortalSystem.getComponentProvider("cache");
        return (RoleCache) cacheManager.getCache("RoleCache");
    }

    protected GroupCache getGroupCache() {
        ICacheManager cacheManager = (ICacheManager) PortalSystem
                .getComponentProvider("cache");
        GroupCache cache = (com.talrero.portal.service.cache.impl.GroupCache) cacheManager
                .getCache("GroupCache");
        // A missing GroupCache is only logged, and null is returned. Every caller in this class
        // checks for null before using the cache.
        if (null == cache) {
            logger.warn("GroupCache is null.");
        }
        return cache;
    }

    /**
     * Looks the principal up through this provider's own service, wraps it in the initializable
     * type matching its URI type, and registers it with the default context's user service. The
     * thing ID returned by that registration is stored back on the wrapper.
     */
    public IInitializablePrincipal initializePrincipal(IURI principalURI) throws PortalException {
        // The type is read from the URI, not from the looked-up principal, so the URI decides
        // which wrapper and which user-service call are used.
        int type = DirectoryTools.getType(principalURI);

        IDirPrincipal dirPrincipal = m_dirService.getDirQueryProvider().lookup(principalURI);

        if (dirPrincipal == null) {
            // A URI this service cannot resolve stops initialization with a PortalException that
            // carries the URI text.
            throw new PortalException(com.talrero.portal.resources.Service.class, "POP.004.0187",
                    new Object[]{principalURI.toString()});
        }

        IThingID thingID = null;
        //Got the Dir Principal now, now we create a bunch of thing data to support it
        IMetaManager metaManager = (IMetaManager) PortalSystem.getMetaProvider();
        IUserService userService = metaManager.getDefaultContext().getUserService();

        IInitializablePrincipal initializablePrincipal = null;

        // 0 = user, 1 = group, anything else is a role
        if (type == 0) {
            initializablePrincipal = new InitializableUser(dirPrincipal, m_dirService, true);

            //Initialize in Meta
            thingID = userService.initializeUser((IInitializableUser) initializablePrincipal);
        } else if (type == 1) {
            initializablePrincipal = new InitializableGroup(dirPrincipal, m_dirService, true);

            //Initialize in Meta
            thingID = userService.initializeGroup((IInitializableGroup)
                    initializablePrincipal);
        } else {
            initializablePrincipal = new InitializableRole(dirPrincipal, m_dirService, true);

            //Initialize in Meta
            thingID = userService.initializeRole((IInitializableRole) initializablePrincipal);
        }

        // Attaching the ID after registration gives the caller a wrapper already linked to its
        // metadata record.
        initializablePrincipal.setThingID(thingID);

        return initializablePrincipal;
    }

    /**
     * These static perf actions are shared by all instances, and each one times one phase of
     * getRoleMembership.
     */
    private static Object PERF_GET_ROLE_MEMBERSHIP_LOOKUP = PerfUtil.actionInit("Directory", "GetRoleMembership - Lookup");
    private static Object PERF_GET_ROLE_MEMBERSHIP_CACHE_CHECK = PerfUtil.actionInit("Directory", "GetRoleMembership - CacheCheck");
    private static Object PERF_GET_ROLE_MEMBERSHIP_RESOLVER = PerfUtil.actionInit("Directory", "GetRoleMembership - RoleResolvers");
    private static Object PERF_GET_ROLE_MEMBERSHIP_NESTED = PerfUtil.actionInit("Directory", "GetRoleMembership - Nested");
    private static Object PERF_GET_ROLE_MEMBERSHIP_FETCH_ROLES = PerfUtil.actionInit("Directory", "GetRoleMembership - FetchRoles");

    /**
     * returns the roles the principal belongs to, either through role resolvers or by checking every
     * role provider, including roles reached through group membership. Results are cached.
     *
     * @param principalURI user to check role membership on
     * @return the list of roles the member belongs to.
     */
    public IDirPrincipalList getRoleMembership(IURI principalURI) throws PortalException {
        // A null URI returns an empty list before any perf action is started.
        if (null == principalURI) {
            logger.info("no need to retrieve role membership since principalURI is null");
            return new DirPrincipalListView();
        }
        // The outer finally ends the overall perf action on every return path, including the early
        // returns below.
        try {
            PerfUtil.actionStart(DirSystem.PERF_GET_ROLE_MEMBERSHIP);
            PerfUtil.actionStart(PERF_GET_ROLE_MEMBERSHIP_LOOKUP);
            // The lookup goes through the portal-wide directory provider rather than m_dirService,
            // so the principal may belong to another directory service.
            IDirPrincipal dirPrincipal = (IDirPrincipal) (PortalSystem.getDirectoryProvider()).lookup(principalURI);
            PerfUtil.actionEnd(PERF_GET_ROLE_MEMBERSHIP_LOOKUP);
            if (null == dirPrincipal) {
                logger.warn("can't retrieve dir principal for [" + principalURI + "]");
                return new DirPrincipalListView();
            }
            IDirPrincipalList result = null;
            PerfUtil.actionStart(PERF_GET_ROLE_MEMBERSHIP_CACHE_CHECK);
            RoleCache cache = getRoleCache();
            ICacheKey cacheKey = null;
            // The cache is used only when the principal has a directory principal ID. Without one,
            // cacheKey stays null and the result is neither read from nor written to the cache.
            if ((cache != null) && dirPrincipal.getDirectoryPrincipalID() != null) {
                cacheKey = cache.createKey(dirPrincipal.getDirectoryPrincipalID());
                ICacheEntry cacheEntry = cache.getEntry(cacheKey);
                // A cached list is used only if the entry is valid and not yet expired at the
                // current time.
                if ((cacheEntry != null) && cacheEntry.getIsValid()
                        && !cacheEntry.isExpired(System.currentTimeMillis())) {
                    //object is already in cache
                    result = (IDirPrincipalList) cacheEntry.getValue();
                }
            }
            PerfUtil.actionEnd(PERF_GET_ROLE_MEMBERSHIP_CACHE_CHECK);

            if (result != null) {
                return result;
            }

            result = new DirPrincipalListView();

            // detect recursion
            String stackGuardKey = getStackGuardKey(dirPrincipal);

            if (ThreadUtil.getTLS(stackGuardKey) != null) {
                //base case, recursive
                return result;
            }

            // The mark is set before any recursion can happen and removed in the finally below. An
            // exception therefore cannot leave it set and block this principal on the thread.
            ThreadUtil.putTLS(stackGuardKey, Boolean.TRUE);
            try {
                PerfUtil.actionStart(PERF_GET_ROLE_MEMBERSHIP_RESOLVER);
                IRoleSystem roleSystem = ((IDirSystem) PortalSystem.getDirectoryProvider()).getRoleSystem();
                List<IRoleResolver> roleResolvers = roleSystem.getRoleResolvers();

                // Every resolver that accepts the principal adds its roles. If even one did, the
                // role-provider scan and the group step below are both skipped.
                boolean resolvedRole = false;
                for (IRoleResolver resolver : roleResolvers) {
                    if (resolver.canResolvePrincipal(dirPrincipal)) {
                        IDirPrincipalList roleMembership = resolver.getRoleMembership(dirPrincipal);
                        result.addAll(roleMembership);
                        resolvedRole = true;
                    }
                }
                PerfUtil.actionEnd(PERF_GET_ROLE_MEMBERSHIP_RESOLVER);

                if (!resolvedRole) {
                    PerfUtil.actionStart(PERF_GET_ROLE_MEMBERSHIP_FETCH_ROLES);
                    // The full role list is fetched once and reused by the quick-lookup helpers
                    // below.
                    IThingIDList thingIDList = getRoles();
                    PerfUtil.actionEnd(PERF_GET_ROLE_MEMBERSHIP_FETCH_ROLES);
                    for (Iterator roleIt = thingIDList.getList().iterator(); roleIt.hasNext();) {
                        IThingID roleID = (IThingID) roleIt.next();
                        IDirRole role = roleSystem.getRoleFromThing(roleID);
                        IThingID roleProviderID = role.getRoleProviderID();
                        // Roles whose provider ID is null, or whose provider type is on the skip
                        // list in library mode, are never asked about.
                        if (!evaluateRole(roleProviderID)) {
                            continue;
                        }
                        Object token = null;
                        // Each role is checked in its own try. An exception from one provider is
                        // logged and the loop moves on to the next role, so one failing provider
                        // does not abort the whole calculation.
                        try {
                            // obtain resolver from thing id
                            IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(roleProviderID);
                            String thingName = "";
                            // The provider's thing name goes into a per-provider perf action name.
                            // If the thing cannot be loaded, the ID's text is used and a warning
                            // is logged.
                            if (roleProviderID.getThing() != null) {
                                thingName = roleProviderID.getThing().getName();
                            } else {
                                thingName = roleProviderID.toString();
                                logger.warn("Unable to retrieve thing for roleProviderID " + thingName);
                            }
                            token = PerfUtil.actionInit("Directory", thingName + "_isMemberOfRole");
                            PerfUtil.actionStart(token);
                            // A role whose provider cannot be found is treated as not matching.
                            if ((roleProvider != null) && roleProvider.isMemberOfRole(principalURI, role)) {
                                result.add(role);
                            }
                        } catch (Exception e) {
                            logger.warn(e.getMessage(), e);
                        } finally {
                            if (token != null) {
                                PerfUtil.actionEnd(token);
                            }
                        }
                    }

                    PerfUtil.actionStart(PERF_GET_ROLE_MEMBERSHIP_NESTED);
                    // type 0 is a user
                    if (((0 == dirPrincipal.getType())
                            || belongsToServiceWithNestedGroups(dirPrincipal))) {
                        IDirPrincipalList groupMembershipList = getGroupMembership(dirPrincipal.getDirectoryURI());

                        IDirSystem dirSystem = (IDirSystem) PortalSystem.getDirectoryProvider();
                        IDirService dirService = dirSystem
                                .getDirectoryServiceFromThingID(dirPrincipal.getDirectoryServiceThingID());

                        if (logger.isDebugEnabled()) {
                            logger.debug(dirPrincipal.getName() + " Role Calculate Start");
                            logger.debug(dirPrincipal.getName() + " GroupMembership Count " + groupMembershipList.size());
                        }
                        // With quick search on, roles are tested against groups directly instead
                        // of recursing per group. Example: 60 groups and 10 roles with the
                        // threshold at 50 takes the V2 path, which fetches 10 member lists.
                        // groupRoleQuickLookup would need up to 600 isMemberOfRole calls for the
                        // same input.
                        if (dirService.getDirConfig().getMembershipQuickSearch() != 0) {
                            if (groupMembershipList.size() > roleCalcThreshHold) {
                                merge(result, groupRoleQuickLookupV2(groupMembershipList, thingIDList, roleSystem, dirPrincipal));
                            } else {
                                merge(result, groupRoleQuickLookup(groupMembershipList, thingIDList, roleSystem));
                            }
                        } else {
                            // With quick search off, each group's roles come from a recursive
                            // call, which uses its own cache entry and the thread-local mark.
                            Iterator it = groupMembershipList.iterator();
                            while (it.hasNext()) {
                                IDirPrincipal group = (IDirPrincipal) it.next();
                                IDirPrincipalList roleList = getRoleMembership(group.getDirectoryURI());
                                merge(result, roleList);
                            }
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug(dirPrincipal.getName() + " Role Calculate Finish");
                            logger.debug(dirPrincipal.getName() + " Role Membership Count " + result.size());
                        }
                    }
                    PerfUtil.actionEnd(PERF_GET_ROLE_MEMBERSHIP_NESTED);
                }
                // The result is cached whether it came from resolvers or from the scan, but only
                // when a key was built earlier.
                if ((cache != null) && (cacheKey != null)) {
                    cache.put(cacheKey, cache.getDefaultCacheTimeout(), result);
                }
            } finally {
                ThreadUtil.removeTLS(stackGuardKey);
            }
            return result;
        } finally {
            PerfUtil.actionEnd(DirSystem.PERF_GET_ROLE_MEMBERSHIP);
        }
    }

    /**
     * For each role, the role's full member list is fetched once and each member's DN is looked up
     * in the principal's group list. A role is added for each matching member; the caller's merge
     * skips roles already in the result.
     */
    private IDirPrincipalList groupRoleQuickLookupV2(IDirPrincipalList groupList, IThingIDList roleList,
                                                     IRoleSystem roleSystem, IDirPrincipal principal) throws PortalException {
        IDirPrincipalList roleListTemp = new DirPrincipalListView();
            for (int i = 0; i < roleList.size(); i++) {
                IThingID roleID = roleList.getThingID(i);
                IDirRole role = roleSystem.getRoleFromThing(roleID);
                IThingID roleProviderID = role.getRoleProviderID();
                IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(roleProviderID);
                IDirPrincipalList members = roleProvider.getRoleMembership(role);
                for (int j = 0; j < members.size(); j++) {
                    IDirPrincipal group = members.get(j);
                    String dn = group.getDN();
                    if (groupList.lookupPrincipal(dn) != null) {
                        roleListTemp.add(role);
                    }
                }
            }
        return roleListTemp;
    }

    /**
     * For each group, the group is tested against every role not yet matched. matchedRoleIDs keeps
     * a matched role from being tested again. Example: with roles R1 and R2, if group G1 is in R1,
     * group G2 is then tested only against R2.
     */
    private IDirPrincipalList groupRoleQuickLookup(IDirPrincipalList groupList, IThingIDList roleList,
                                                   IRoleSystem roleSystem) throws PortalException {
        IDirPrincipalList roleListTemp = new DirPrincipalListView();
        Set<IThingID> matchedRoleIDs = new HashSet<IThingID>();
        Iterator it = groupList.iterator();
        while (it.hasNext()) {
            IDirPrincipal group = (IDirPrincipal) it.next();
            for (int i = 0; i < roleList.size(); i++) {
                IThingID roleID = roleList.getThingID(i);
                if (matchedRoleIDs.contains(roleID)) {
                    continue;
                }
                IDirRole role = roleSystem.getRoleFromThing(roleID);
                IThingID roleProviderID = role.getRoleProviderID();
                IRoleProvider roleProvider = roleSystem.getRoleProviderFromThing(roleProviderID);
                if (roleProvider.isMemberOfRole(group.getURI(), role)) {
                    roleListTemp.add(role);
                    matchedRoleIDs.add(roleID);
                }
            }
        }
        return roleListTemp;
    }

    private static Object PERF_GET_ROLE_MEMBERSHIP_EXCLUDE_ROLE_TYPE_CHECK = PerfUtil.actionInit("Directory", "GetRoleMembership - ExcludeRoleTypeCheck");

    /**
     * Returns false for a null provider ID. Only when the com.talrero.library.mode property is set
     * does it also compare the provider's XType ID with the XType ID of each skip type, returning
     * false on a match.
     */
    private boolean evaluateRole(IThingID roleProviderID) {
        if (roleProviderID == null) {
            return false;
        }

        PerfUtil.actionStart(PERF_GET_ROLE_MEMBERSHIP_EXCLUDE_ROLE_TYPE_CHECK);
        //look at the type of the role, if it's on the exclude list, don't call it
        if (System.getProperty("com.talrero.library.mode") != null) {
            for (String skipRoleType : getRoleTypesToSkip()) {
                int roleXTypeID = roleProviderID.getXTypeID();
                int skipRoleXTypeID = roleProviderID.getMetaContext().getXTypeService().getXTypeID(skipRoleType);
                if (roleXTypeID == skipRoleXTypeID) {
                    return false;
                }
            }
        }
        PerfUtil.actionEnd(PERF_GET_ROLE_MEMBERSHIP_EXCLUDE_ROLE_TYPE_CHECK);

        return true;
    }

    /**
     * Uses "principal:" plus the database ID when the principal has a directory principal ID, and
     * otherwise the directory URI text. The same principal therefore always maps to the same
     * thread-local key.
     */
    private String getStackGuardKey(IDirPrincipal dirPrincipal) throws PortalException {
        String stackGuardKey;
        if (dirPrincipal.getDirectoryPrincipalID() != null) {
            stackGuardKey = "principal:" + dirPrincipal.getDirectoryPrincipalID().getDbID().intValue();
        } else {
            stackGuardKey = dirPrincipal.getDirectoryURI().toString();
        }
        return stackGuardKey;
    }

    /**
     * Returns an empty list for unknown principals, roles, and groups whose service lacks nested
     * groups. Otherwise it flattens the whole membership and writes it to GroupCache under the
     * principal's ID. A later populateGroupMembership on this principal then reads the flattened
     * list.
     */
    public IDirPrincipalList getGroupMembership(IURI principalURI) throws PortalException {
        PerfUtil.actionStart(DirSystem.PERF_GET_GROUP_MEMBERSHIP);

        try {
            IDirPrincipal dirPrincipal = m_dirService.getDirQueryProvider().lookup(principalURI);
            //if it is a role principal (type 2), just return empty, no need to get group membership
            if (dirPrincipal == null || dirPrincipal.getType() == 2) {
                return new DirPrincipalListView();
            }
            // type 1 is a group
            if ((1 == dirPrincipal.getType()) && !belongsToServiceWithNestedGroups(dirPrincipal)) {
                return new DirPrincipalListView();
            } else {
                // The HashSet removes principals reached through more than one path, using the
                // principals' equals and hashCode. It also lets populateGroupMembership skip
                // groups already visited.
                Set membershipSet = new HashSet();
                Map<String, String> exceptions = new HashMap();

                populateGroupMembership(dirPrincipal, membershipSet, exceptions);

                DirPrincipalListView dirPrincipalList = new DirPrincipalListView();
                dirPrincipalList.addAll(membershipSet);
                // Errors gathered while walking the groups travel with the list, so callers see
                // partial failures.
                dirPrincipalList.setExceptions(exceptions);
                GroupCache cache = getGroupCache();
                ICacheKey cacheKey = null;
                if ((cache != null) && (dirPrincipal.getDirectoryPrincipalID() != null)) {
                    cacheKey = cache.createKey(dirPrincipal.getDirectoryPrincipalID());
                    cache.put(cacheKey, cache.getDefaultCacheTimeout(), dirPrincipalList);
                }

                return dirPrincipalList;
            }
        } finally {
            PerfUtil.actionEnd(DirSystem.PERF_GET_GROUP_MEMBERSHIP);
        }
    }
    
    /**
     * Returns true only when a non-empty new password is given and either the current password
     * authenticates, or no current password is given and the acting user is sysadmin (any case) or
     * skipCheckAuth is "true". Each key is the literal name with its first
     * DirServicePortletBean.ATTR_PREFIX_LENGTH characters removed.
     */
    public static boolean modifyPassword(final String username, final Map<String,Object> map) throws PortalException{
    	// Only an empty-string new password ends the check here with false.
    	final boolean isPasswordNotEmpty = !Optional.ofNullable(getAttribute("attr_password".substring(DirServicePortletBean.ATTR_PREFIX_LENGTH),map)).map(String::isEmpty).orElse(false);
    	if(isPasswordNotEmpty){
            final String currentPassword = getAttribute("attr_currpassword".substring(DirServicePortletBean.ATTR_PREFIX_LENGTH),map);
            if (null != currentPassword) {
            	return isAuthenticated(username, currentPassword);
            }
            //check for super admin user or in case auto user activation flow
    		else if ("sysadmin".equalsIgnoreCase(ContextFactory.acquireContext(false).getUserName()) ||
    				Boolean.valueOf(getAttribute("skipCheckAuth",map))) {
    			return true;
    		}
    		else {
    			return false;
    		}
    	}
    	else{
    		return false;
    	}
    }

    /**
     * authenticate the user credentials using underlying authenticate
     * path.
     * @param userNameInput the user name
     * @param currentPasswordInput the password to check
     * @return true if the credentials were accepted
     * @throws PortalException if the directory system fails
     */
    public static boolean isAuthenticated(final String userNameInput, final String currentPasswordInput) throws PortalException {
		try {
			// Authenticates through a new session from the directory system factory, and a null
			// result counts as rejection. A DirectoryException is wrapped in a PortalException.
			return DirectorySystemFactory.getDirectorySystem().createSession()
					.authenticateUser(userNameInput, currentPasswordInput) != null;
		} catch (DirectoryException e) {
			throw new PortalException(e);
		}
    }
    
    private static String getAttribute(final String key,final Map<String,Object> map ){
    	// The cast requires string values; any other value type in the map throws
    	// ClassCastException.
    	return (String) map.get(key);
    }

    protected void populateGroupMembership(IDirPrincipal dirPrincipal, Set membershipSet) throws PortalException {
       // Same walk as the three-argument form, but exceptions reported by the lists are not
       // collected.
       populateGroupMembership(dirPrincipal, membershipSet, null);
    }

    /**
     * Adds to membershipSet every group the principal belongs to, recursing into groups whose
     * service supports nested groups. A principal already in the set is not processed again, which
     * stops the walk from looping on cyclic nesting.
     */
    protected void populateGroupMembership(IDirPrincipal dirPrincipal, Set membershipSet, Map<String,String> exceptions)
            throws PortalException {
    	Object token = PerfUtil.actionInit("Directory", m_dirServiceName + "_populateGroupMembership");
        PerfUtil.actionStart(token);
        IDirPrincipalList dirPrincipalList = null;
        GroupCache cache = getGroupCache();
        ICacheKey cacheKey = null;
        if ((cache != null) && (dirPrincipal != null) && (dirPrincipal.getDirectoryPrincipalID() != null)) {
            cacheKey = cache.createKey(dirPrincipal.getDirectoryPrincipalID());
        }
        try
        {

            ICacheEntry cacheEntry = null;
            if ((cache != null) && (cacheKey != null))
                cacheEntry = cache.getEntry(cacheKey);
            // A valid, unexpired cached list is copied into the set without recursion. It may
            // already be the flattened list that getGroupMembership stored.
            if ((cacheEntry != null) && cacheEntry.getIsValid() && !cacheEntry.isExpired(System.currentTimeMillis()))
                dirPrincipalList = (IDirPrincipalList) cacheEntry.getValue();
            if (dirPrincipalList == null) //object not in cache or is expired
            {
                // On a miss the directory is queried. This method only reads the cache; writing it
                // is left to getGroupMembership.
                dirPrincipalList = queryGroupMembership(dirPrincipal);
                for (Iterator it = dirPrincipalList.iterator(); it.hasNext();) {
                    IDirPrincipal tempPrincipal = (IDirPrincipal) it.next();
                    if (!membershipSet.contains(tempPrincipal))
                    {
                        // A member whose directory service is disabled is left out of the set, and
                        // the current principal's cache entry is flushed.
                        if (tempPrincipal.isDirectoryServiceEnabled())
                            membershipSet.add(tempPrincipal);
                        else
                            cache.flush(cacheKey);
                        if ((tempPrincipal instanceof IDirGroup) && belongsToServiceWithNestedGroups(tempPrincipal))
                            populateGroupMembership(tempPrincipal, membershipSet, exceptions);
                    }
                }

            } else
            {
                for (Iterator it = dirPrincipalList.iterator(); it.hasNext();) {
                    IDirPrincipal tempPrincipal = (IDirPrincipal) it.next();
                    if (!membershipSet.contains(tempPrincipal))
                        membershipSet.add(tempPrincipal);
                }

            }
        }
        finally{
            // The finally block ends the perf action and copies the list's exceptions even when
            // recursion threw partway through.
            PerfUtil.actionEnd(token);
            if ((exceptions != null) && (dirPrincipalList != null) && dirPrincipalList.getExceptions() != null)
                exceptions.putAll(dirPrincipalList.getExceptions());
        }
    }

    /**
     * queries this list of the group membership of a dir principal.
     *
     * @param principal which principal is being operated on
     * @return list of groups that this user is a member of
     * @throws com.talrero.portal.PortalException
     */
    protected abstract IDirPrincipalList queryGroupMembership(IDirPrincipal principal)
            throws PortalException;

    /**
     * Appends each principal from the second list that the first does not already contain, keeping
     * their order and leaving no duplicates behind.
     */
    private void merge(IDirPrincipalList orig, IDirPrincipalList merge) {
        for (Iterator rit = merge.iterator(); rit.hasNext();) {
            IDirPrincipal role = (IDirPrincipal) rit.next();
            if (!orig.contains(role)) {
                orig.add(role);
            }
        }
    }

    private static Object nestedGroupCheckServiceLookup = PerfUtil.actionInit("Directory", "Nested Group Check - Service Lookup");

    /**
     * Returns true if the principal belongs to a service w/ nested groups.
     *
     * @param principal principal in question
     * @return true if principal belongs to a service w/ nested groups.  false otherwise.
     */
    private boolean belongsToServiceWithNestedGroups(IDirPrincipal principal) throws PortalException {

        boolean result = false;

        // roles (type 2) never belong to a service with nested groups
        if ((principal != null) && (2 != principal.getType())) {
            PerfUtil.actionStart(nestedGroupCheckServiceLookup);
            IDirService dirService = null;
            IThingID directoryServiceThingID = principal.getDirectoryServiceThingID();

            if (directoryServiceThingID.equals(m_dirService.getDirectoryServiceThing().getThingID())) {
                dirService = m_dirService;
            } else {
                IDirSystem dirSystem = (IDirSystem) PortalSystem.getDirectoryProvider();
                dirService = dirSystem.getDirectoryServiceFromThingID(directoryServiceThingID);
            }
            PerfUtil.actionEnd(nestedGroupCheckServiceLookup);
            result = dirService.supportsNestedGroups();
        }
        return result;
    }

    /**
     * Built once per JVM from two system properties, with an empty list for any property that is
     * unset. The synchronized method keeps concurrent first calls from building it twice, and
     * later property changes are not seen.
     */
    protected static synchronized List<String> getRoleTypesToSkip() {
        if (roleTypesToSkip == null) {
            roleTypesToSkip = new ArrayList<String>();
            roleTypesToSkip.addAll(ListTools.stringToList(System.getProperty("com.talrero.sc.mws.skip.role.types", "")));
            roleTypesToSkip.addAll(ListTools.stringToList(System.getProperty("watt.cds.skip.role.types", "")));
        }
        return roleTypesToSkip;
    }

    /**
     * Lists every role thing under the "role.provider.roles" root of the portal-wide directory
     * system.
     */
    private IThingIDList getRoles() throws PortalException {
        DirSystem ds = (DirSystem) PortalSystem.getDirectoryProvider();
        IThingID rootID = ds.getDirectoryServiceRoot("role.provider.roles");
        return ds.listChildren(rootID);
    }

}
/* DirPrincipalProvider */
