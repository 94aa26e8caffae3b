/*
 * Serves the portal's role directory: it lists role providers and roles under directory service
 * roots, turns directory things into role and provider objects through their mechanics factories,
 * and resolves role DNs or uids to thing IDs. Lookups are cached at three levels: the shared
 * RoleCache (role list and per-role implementation IDs), a map from DN to ID kept for this
 * instance's life, and a per-request map from uid to ID. The constructor registers the instance
 * for delete and lifecycle events, which evict stale entries. After shutdown the directory field
 * is null, so every method that uses it must run before shutdown.
 */
package com.talrero.portal.service.dir.impl.role;

import com.talrero.caf.common.StringTools;
import com.talrero.common.search.util.SearchUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.impl.RoleCache;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleResolver;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.PrincipalSortComparator;
import com.talrero.portal.service.dir.factory.IRoleFactory;
import com.talrero.portal.service.dir.factory.IRoleProviderFactory;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.ListView;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Listens synchronously for principal delete and lifecycle events so that cached role data is
 * dropped as the change happens, not after some delay.
 */
public class RoleSystem implements IRoleSystem, IDirConstants, IDirPrincipalDeleteEvent.ISynchronousListener, IDirPrincipalLifecycleEvent.ISynchronousListener {

    /**
     * Request attribute that holds the per-request uid-to-ID map; lookupRoleByAttribute creates it
     * and clearCache removes it.
     */
    private static final String _ROLES_LOOKUP_CACHE_KEY = "_rolesLookupCache";

    private DirSystem m_dirSystem;
    private IPrincipalAttributeProvider m_principalAttributeProvider;

    /**
     * Field initializers run before this body, so map_dnToThingID and the resolver list already
     * exist when the listener registration below makes this instance reachable from events.
     */
    public RoleSystem(DirSystem dirSystem) {

        m_dirSystem = dirSystem;
        m_principalAttributeProvider = new RolePrincipalAttributeProvider();

        IDirPrincipalDeleteEvent.SynchronousListeners.add(this);
        IDirPrincipalLifecycleEvent.SynchronousListeners.add(this);
    }

    @Override
    public void shutdown() {

        // Deregisters in reverse order of registration; the fields are then nulled, so this
        // instance can't serve directory calls afterwards.
        IDirPrincipalLifecycleEvent.SynchronousListeners.remove(this);
        IDirPrincipalDeleteEvent.SynchronousListeners.remove(this);

        m_dirSystem = null;
        m_principalAttributeProvider = null;
    }

    /**
     * Flushes the cached role list when a lifecycle action 1 or 2 occurs on a role principal (type 2).
     */
    public void onSynchronousEvent(IDirPrincipalLifecycleEvent ev) {
        int action = ev.getAction();
        if (1 == action || 2 == action)
        {
            int type = DirectoryTools.getType(ev.getPrincipalURI());
            if (type == 2)
            {
                RoleCache cache = getRoleCache();
                if (cache != null)
                {
                    // Flushes only the shared role-list key used by getRoles; per-role "roleImpl"
                    // entries stay, so the next getRoles call rebuilds the list from the
                    // directory.
                    cache.flush(getRoleCacheKey(cache));
                }
            }
        }
    }

    /**
     * Every DN mapped to the deleted thing must go: Collection.remove drops one matching value per
     * call, and several DNs can map to the same ID, so the loop repeats until remove returns
     * false. Removing from the values view removes the whole map entry.
     */
    public void onSynchronousEvent(IDirPrincipalDeleteEvent ev) {

        IThingID principalID = ev.getDeletedThingID();
        Collection<IThingID> values = map_dnToThingID.values();
        while (values.remove(principalID));
    }

    // -----------------------------------------------
    // Role Provider Methods
    // -----------------------------------------------

    public IThingIDList getRoleProviders() throws PortalException {

        // No user is passed, so children are listed with no per-user filter; the overload below
        // passes the user ID to listChildren.
        IThingID rootID = m_dirSystem.getDirectoryServiceRoot("role.provider.container");
        return m_dirSystem.listChildren(rootID);
    }

    @Override
    public IThingIDList getRoleProviders(IThingID userID) throws PortalException {

        IThingID rootID = m_dirSystem.getDirectoryServiceRoot("role.provider.container");
        return m_dirSystem.listChildren(rootID, userID);
    }

    @Override
    public IRoleProvider getRoleProviderFromThing(IThingID thingID) throws PortalException {

        // Gives null when the thing's mechanics can't create role providers. A provider that isn't
        // initialized for the current portal state is initialized first, so callers get a ready
        // instance.
        IMechanics mechanics = m_dirSystem.getMechanics(thingID);
        if (!(mechanics instanceof IRoleProviderFactory)) {
            return null;
        }

        IRoleProvider roleProvider = ((IRoleProviderFactory) mechanics).getRoleProviderInstance(thingID);
        if (!roleProvider.isInitialized(PortalSystem.getState())) {
            m_dirSystem.initDirComponent(roleProvider, thingID);
        }

        return roleProvider;
    }

    // -----------------------------------------------
    // Role Methods
    // -----------------------------------------------
    @Override
    public IThingIDList getRoles() throws PortalException {

        // The directory is used when there is no RoleCache, no entry, or an entry that is invalid
        // or expired. A freshly listed result is stored under the shared key with the cache's
        // default timeout.
        IThingIDList result = null;

        RoleCache roleCache = getRoleCache();
        ICacheKey roleListCacheKey = null;
        ICacheEntry cacheEntry = null;
        if (roleCache != null)
        {
            roleListCacheKey = getRoleCacheKey(roleCache);
            cacheEntry = roleCache.getEntry(roleListCacheKey);
        }

        if (cacheEntry != null && cacheEntry.getIsValid() && !cacheEntry.isExpired(System.currentTimeMillis())) {
            result = (IThingIDList) cacheEntry.getValue();
        } else {

            IThingID rootID = m_dirSystem.getDirectoryServiceRoot("role.provider.roles");
            result = m_dirSystem.listChildren(rootID);

            if (roleCache != null)
            {
                roleCache.put(roleListCacheKey, roleCache.getDefaultCacheTimeout(), result);
            }
        }

        return result;
    }

    public IThingID getImplementationID(IDirRole dirRole) throws PortalException {

        IThingID roleID = dirRole.getThingID();
        if(roleID == null) {
            return null;
        }

        IThingID result = null;

        // First, try to get it from the cache
        RoleCache cache = getRoleCache();

        ICacheKey cacheKey = null;
        ICacheEntry cacheEntry = null;
        if (cache != null)
        {
            // The key combines the role's database ID and type ID with the "roleImpl" tag, so each
            // role gets its own entry, separate from the role-list key.
            cacheKey = cache.createKey(roleID.getDbID().intValue(), roleID.getTypeID(), "roleImpl", 0);
            cacheEntry = cache.getEntry(cacheKey);
        }

        if (cacheEntry != null && cacheEntry.getIsValid() && !cacheEntry.isExpired(System.currentTimeMillis())) {
            result = (IThingID) cacheEntry.getValue();
        }

        // If we didn't get it from the cache, we need to look it up in the DB
        if (result == null) {
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IBasicMechanics basicMechanics = (IBasicMechanics)mm.getMechanics(roleID);
            result = basicMechanics.getPrimaryRelatedChild(roleID, "role.relation");

            // Put it in the cache for next time
            if (cache != null)
            {
                cache.put(cacheKey, cache.getDefaultCacheTimeout(), result);
            }
        }

        return result;
    }

    /**
     * This is the one key shared by getRoles and the lifecycle flush; it is null only when no
     * RoleCache exists, and both callers check the cache before using it.
     */
    private ICacheKey getRoleCacheKey(RoleCache roleCache)
    {
        ICacheKey roleListCacheKey = null;
        if (roleCache != null)
        {
            roleListCacheKey = roleCache.createKey("RoleSystem.getRoles");
        }
        return roleListCacheKey;
    }

    private RoleCache getRoleCache()
    {
        // The cache is fetched from the cache manager on every call instead of being kept in a
        // field, so callers must handle a null result.
        ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
        return (RoleCache)cacheManager.getCache("RoleCache");
    }

    /**
     * The user-filtered listing skips RoleCache because the cached list holds no per-user
     * filtering.
     */
    public IThingIDList getRoles(IThingID userID) throws PortalException {

        IThingID rootID = m_dirSystem.getDirectoryServiceRoot("role.provider.roles");
        return m_dirSystem.listChildren(rootID, userID);
    }
    @Override
    public IDirRole getRoleFromThing(IThingID thingID) throws PortalException {

        // A null ID and a thing whose mechanics don't implement IRoleFactory both give null, so
        // callers must check the result.
        if (thingID == null)
        {
            return null;
        }
        IMechanics mechanics = m_dirSystem.getMechanics(thingID);
        if (!(mechanics instanceof IRoleFactory)) {
            return null;
        }
        return ((IRoleFactory) mechanics).getRoleInstance(thingID);
    }

    @Override
    public IDirRole getAdminRole() throws PortalException {

        IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI("dir.admin.role");
        return this.getRoleFromThing(thingID);
    }

    /**
     * Holds DN-to-ID results for the life of this instance; it is synchronized because role
     * lookups and event callbacks can run on different threads. Entries are dropped only by the
     * delete event and clearCache.
     */
    private Map<String, IThingID> map_dnToThingID = Collections.synchronizedMap(new HashMap<String, IThingID>());
    @Override
    public IThingID findRoleByDN(String dn) throws PortalException {

        // The first four characters are cut off without checking that they are "uid=", so the DN
        // must be at least that long; "uid=sales" looks up "sales". A null lookup result is
        // stored, but get then returns null, so that DN is looked up again on the next call.
        IThingID thingID = map_dnToThingID.get(dn);
        if (thingID == null) {
            thingID = this.lookupRoleByAttribute(dn.substring("uid=".length()));
            map_dnToThingID.put(dn, thingID);
        }

        return thingID;
    }

    @Override
    public IDirRole lookupRoleByID(String uid) throws PortalException {
        IThingID thingID = this.lookupRoleByAttribute(uid);
        return this.getRoleFromThing(thingID);
    }

    @Override
    public IPrincipalAttributeProvider getDefaultPrincipalAttributeProvider() {
        return m_principalAttributeProvider;
    }

    private List<IRoleResolver> m_roleResolvers = new ArrayList<IRoleResolver>();

    @Override
    public List<IRoleResolver> getRoleResolvers()
    {
        // Returns a copy, so callers can iterate or change it without touching the registered
        // list.
        return new ArrayList<IRoleResolver>(m_roleResolvers);
    }

    public void registerResolver(IRoleResolver resolver)
    {
        m_roleResolvers.add(resolver);
    }

    public boolean unregisterResolver(IRoleResolver resolver)
    {
        return m_roleResolvers.remove(resolver);
    }

    private IThingID lookupRoleByAttribute(String roleName) throws PortalException {

        if(roleName == null) {
            return null;
        }

        // Outside a servlet request there is no current request, so nothing is cached and each
        // call goes to the container mechanics.
        HttpServletRequest currentRequest = PortalServlet.getCurrentRequest();

        Map<String, IThingID> roleLookupCache = null;
        if(currentRequest != null){
            roleLookupCache = (Map<String, IThingID>) currentRequest.getAttribute(_ROLES_LOOKUP_CACHE_KEY);

            // This cache only lasts for the duration of the current request
            if(roleLookupCache == null) {
                roleLookupCache = new HashMap<String, IThingID>();
                currentRequest.setAttribute(_ROLES_LOOKUP_CACHE_KEY, roleLookupCache);
            }
        }

        if(roleLookupCache != null) {
            // containsKey is checked because only non-null results are stored, so a name that
            // wasn't found is looked up again on each call.
            boolean found = roleLookupCache.containsKey(roleName);
            if(found){
                return roleLookupCache.get(roleName);
            }
        }

        IThingID rootID = m_dirSystem.getDirectoryServiceRoot("role.provider.roles");

        // Resolves the role by name as the primary child of the roles container, using the
        // mechanics manager registered as "mechanics".
        IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class, "mechanics");
        IContainerMechanics containerMechanics = (IContainerMechanics)mechanicsManager.getMechanics(rootID);
        IThingID result = containerMechanics.getPrimaryChild(rootID, roleName);

        if(roleLookupCache != null && result != null) {
            roleLookupCache.put(roleName, result);
        }

        return result;
    }

    @Override
    public void clearCache(IDirPrincipal principal) throws PortalException {

        // Resolves the ID the same way as findRoleByDN, then removes every DN mapping to it. The
        // request map is removed afterwards because this very lookup may just have stored the role
        // in it.
        IThingID principalID = this.lookupRoleByAttribute(principal.getDN().substring("uid=".length()));
        if (principalID != null) {
            Collection<IThingID> values = map_dnToThingID.values();
            while (values.remove(principalID));
        }

        HttpServletRequest currentRequest = PortalServlet.getCurrentRequest();
        if(currentRequest != null){
            currentRequest.removeAttribute(_ROLES_LOOKUP_CACHE_KEY);
        }
    }

    public IListView<IDirRole> lookupRoles(IPagingCookie pagingCookie, int maxResults) throws PortalException {

        return lookupRoles(pagingCookie, maxResults, null);
    }

    public IListView<IDirRole> lookupRoles(IPagingCookie pagingCookie, int maxResults, String regEx) throws PortalException {

        // A zero or negative limit returns an empty view without consulting the policy.
        if (maxResults <= 0) {
            return new ListView<>();
        }

        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IContext portalContext = ContextFactory.acquireContext(true);
        IThingID roleFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("role.provider.roles");
        IContainerPolicy rolePolicy = (IContainerPolicy)bpm.getBizPolicy(roleFolderID);

        String keywordQuery = pagingCookie.getQueryString();
        // An empty or null query matches everything; a query with no wildcard is wrapped for a
        // contains match, so "sales" becomes "*sales*", while "sa*" is kept as given. Double
        // quotes are stripped after wrapping: "\"hr\"" becomes "*hr*".
        if (keywordQuery == null || keywordQuery.length() == 0) {
            keywordQuery = "*";
        }
        else if (keywordQuery.indexOf('*') < 0) {
            keywordQuery = "*" + keywordQuery + "*";
        }
        keywordQuery = StringTools.removeChars(keywordQuery, "\"");

        // A caller-supplied regEx takes precedence, and the normalized keyword query is then not
        // used to match.
        if (regEx == null) {
            regEx = SearchUtil.buildRegExForTerm(keywordQuery);
        }

        String sortExp = StringTools.notEmpty(pagingCookie.getSort()) ? pagingCookie.getSort() : "{name}";

        // Matching runs against the roles container policy with a right set holding only right 0;
        // the results are then sorted by the cookie's sort expression, or by name when the cookie
        // gives none.
        IListView<? extends IView> thingIdList = rolePolicy.matchChildren(portalContext, roleFolderID, regEx, pagingCookie, new com.talrero.portal.service.meta2.access.RightSet(new int[] {0}));
        thingIdList.sort(new PrincipalSortComparator(sortExp, pagingCookie.getOrderAtoZ()));

        // Trims from the end so the first maxResults sorted entries remain; 25 matches with a
        // limit of 10 remove indices 24 down to 10.
        if (maxResults < thingIdList.size()) {
            for (int i = thingIdList.size() - 1; i >= maxResults; --i) {
                thingIdList.remove(i);
            }
        }

        IListView<IDirRole> rolesList = new ListView<IDirRole>();

        for (IView thingView : thingIdList) {
            // getRoleFromThing may return null
            rolesList.add(this.getRoleFromThing((IThingID)thingView.getProperty("thingID")));
        }

        // Caps the reported total at the limit, so the paging cookie never advertises more roles
        // than this call can return.
        if (pagingCookie.getTotal() > maxResults) {
            pagingCookie.setTotal(maxResults);
        }
        rolesList.setCookie(pagingCookie);

        return rolesList;
    }

    /**
     * Builds the paging cookie for the roles container under the "roledirsearch" name, for use
     * with lookupRoles.
     */
    public IPagingCookie createRoleCookie(IContext context) throws PortalException {

        IThingID roleFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("role.provider.roles");
        IContainerPolicy rolePolicy = (IContainerPolicy)PortalSystem.getComponentProvider(IBizPolicyManager.class).getBizPolicy(roleFolderID);
        return rolePolicy.getPagingCookie(context, roleFolderID, "roledirsearch");
    }
}
