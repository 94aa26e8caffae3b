/*
 * Implements a directory service whose user and group data comes from a pluggable external data
 * service. That data service is resolved lazily on first need: in library mode by instantiating a
 * configured class, otherwise through an OSGi service lookup. Raw principal models from the data
 * service are wrapped into user or group view objects. Those views, and the lists built from them,
 * are stored in the inherited directory cache under string keys. onInitialize must run before any
 * other call, since almost every method casts or uses the config and cache objects it creates.
 */
package com.zallador.dir.extdirsvc;

import com.zallador.dir.extdirsvc.datamodel.IExternalDirDataService;
import com.zallador.dir.extdirsvc.datamodel.IPrincipalModel;
import com.zallador.dir.extdirsvc.resources.ExtdirsvcDescriptorResources;
import com.zallador.dir.extdirsvc.resources.ExtdirsvcResources;
import com.zallador.dir.extdirsvc.view.ExtDirGroupView;
import com.zallador.dir.extdirsvc.view.ExtDirUserView;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.common.search.query.impl.SearchQuery;
import com.talrero.common.search.util.SearchUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Directory service that delegates directory-specific ops to pluggable <i>dirDataService</i> service.
 */
public class ExtDirService extends DirService {

    private Logger logger =  LoggingUtils.getLogger(getClass(), new String[] {"directory", "extdirsvc"});
    private static final String ATTR_URI = "URI";
    private static final String ATTR_UID = "UID";
    /**
     * OSGi filter template whose second clause is filled by String.format, e.g. ("name", "x")
     * gives (&(objectClass=<interface name>)(name=x)).
     */
    private static final String FILTER = "(&(objectClass=" + IExternalDirDataService.class.getName() + ")(%s=%s))";

    /**
     * Shared base of both the user and group attribute lists; filled once by the static block in
     * the order UID, URI, name, dn, email.
     */
    private static List<String> commonAttrs = new ArrayList<String>();
    /**
     * These four lists are static, so they are shared by every instance and built on first use by
     * the getters below.
     */
    private static List<String> userAttrs;
    private static List<String> groupAttrs;
    private static List<String> userAttrTitles;
    private static List<String> groupAttrTitles;

    /**
     * Stays null until getDirDataService resolves it; isEnabled only reads it and never triggers
     * resolution.
     */
    protected IExternalDirDataService dirDataService;
    /**
     * Overwritten in onInitialize with the configured cache flag.
     */
    protected boolean useCache = true;

    static {
        commonAttrs.add(ATTR_UID);
        commonAttrs.add(ATTR_URI);
        commonAttrs.add("name");
        commonAttrs.add("dn");
        commonAttrs.add("email");
    }

    public ExtDirService(IThingID dirServiceID) {
        super(dirServiceID);
    }

    /**
     * The config must be created first, because the cache flag is read from it on the last line.
     */
    protected void onInitialize() throws PortalException {
        m_dirConfig = new ExtDirConfig(this);
        m_dirQueryProvider = new ExtDirQueryProvider(this);
        m_dirPrincipalProvider = new ExtDirPrincipalProvider(this);
        m_dirCache = new ExtDirCache(this);
        useCache = ((ExtDirConfig)m_dirConfig).isCacheEnabled();
    }

    protected void onShutdown() {
    }


    @Override
    public boolean isEnabled() {
    	boolean globalyEnabled = ((ExtDirConfig)m_dirConfig).isServiceEnabled();
    	// A globally disabled service reports disabled even if a data service is already resolved
    	// and active.
    	if(!globalyEnabled) return false;
        // Before the data service has been resolved, this falls back to the base class answer.
        return dirDataService!=null ? dirDataService.isActive() : super.isEnabled();
    }
    
    @Override
    public Object getAttribute(IURI principalURI, String attrName) throws PortalException {
        // Returns null when the principal cannot be found, and otherwise reads the single property
        // straight from the looked-up principal.
        IDirPrincipal dirPrincipal = getDirQueryProvider().lookup(principalURI);
        if (dirPrincipal != null) {
            return dirPrincipal.getProperty(attrName);
        }
        return null;
    }

    //--------------------------------------------------------------------------------------------------
    // Directory-specific service functions are delegated to pluggable dirDataService
    //--------------------------------------------------------------------------------------------------


    public IExternalDirDataService getDirDataService() throws PortalException {
        // Resolution happens only while no instance is held, so a successful result is reused by
        // every later call. If the service is disabled, null is returned.
        if ( dirDataService == null && ((ExtDirConfig)m_dirConfig).isServiceEnabled() ) {
            // the service's data provider name: in library mode the data service class, instantiated
            // directly, otherwise the OSGi service, looked up by name, then by component.name
            boolean libMode = System.getProperty( "com.talrero.library.mode" ) != null;
            String name = ((ExtDirConfig)m_dirConfig).getDirDataServiceName();
        	if( libMode )
        		try {
        			// The configured name must be a loadable class with a no-arg constructor that
        			// implements the interface; any failure, including a failed cast, becomes a
        			// PortalException carrying the name.
        			dirDataService = (IExternalDirDataService) Class.forName(name).newInstance();
        		}catch(Throwable e) {
        			throw new PortalException(ExtdirsvcResources.class, "POP.012.0006.wm_xt_extdirsvc", new Object[] {name} );
				}
            else {
                // Tries the "name" service property first and falls back to "component.name" only
                // when nothing matched.
                dirDataService = lookupService( name, String.format( FILTER, "name", name ) );
                if( null == dirDataService ) {
                    dirDataService = lookupService( name, String.format( FILTER, "component.name", name ) );
                }
            }
            // Config data is pushed only at the moment of resolution; if both lookups found
            // nothing, null is returned and the next call tries again.
            if( dirDataService!=null) dirDataService.setConfigData( ((ExtDirConfig)m_dirConfig).getConfigData());
        }
        return dirDataService;
    }

    private IExternalDirDataService lookupService( String name, String filter ) throws PortalException
    {
        // Uses the context of the bundle that loaded this class, so services visible to that
        // bundle are the candidates.
        BundleContext bundleContext = FrameworkUtil.getBundle( ExtDirService.class ).getBundleContext();
        try
        {
            // A null class name means the filter alone selects; when several services match, the
            // first returned reference is used.
            ServiceReference<?>[] refs = bundleContext.getServiceReferences( (String)null, filter );
            if( refs==null || refs.length<=0) return null;
            return (IExternalDirDataService)bundleContext.getService( refs[0] );
        }
        catch (Exception ex)
        {
            // Errors such as an invalid filter or an unavailable context are reported as a
            // PortalException naming the service.
            throw new PortalException(ExtdirsvcResources.class, "POP.012.0007.wm_xt_extdirsvc", new Object[] {name});
        }
    }


    //--------------------------------------------------------------------------------------------------
    // Handling of directory attributes
    //--------------------------------------------------------------------------------------------------

    @Override
    public List<String> getAttributeNames(int principalType, IURI principalURI) throws PortalException {
        // Any type other than user or group yields an empty list.
        if (principalType == IDirConstants.USER_TYPE) {
            return getUserAttrs();
        } else if (principalType == IDirConstants.GROUP_TYPE) {
            return getGroupAttrs();
        }
        return Collections.emptyList();
    }


    /**
     * Returns titles in the same order as getAttributeNames, so title i labels attribute i.
     */
    public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale currentLocale) throws PortalException {
        if (principalType == IDirConstants.USER_TYPE) {
            return getUserAttrsTitles();
        } else if (principalType == IDirConstants.GROUP_TYPE) {
            return getGroupAttrsTitles();
        }
        return Collections.emptyList();
    }


    @Override
    public Map<String, Object> getAttributes(IURI principalURI) throws PortalException {
        IDirPrincipal dirPrincipal = getDirQueryProvider().lookup(principalURI);
        if (dirPrincipal != null) {
            // Every attribute name for the principal's type becomes a key; properties the
            // principal lacks are stored as null values.
            List<String> names = getAttributeNames(dirPrincipal.getType(), principalURI);
            Map<String, Object> result = new HashMap<String, Object>();
            for (int i=0; i<names.size(); i++) {
                String name = names.get(i);
                Object value = dirPrincipal.getProperty(name);
                result.put(name, value);
            }
            return result;
        }
        // An unknown principal yields an empty, unmodifiable map rather than null.
        return Collections.emptyMap();
    }


    private List<String> getUserAttrsTitles() {
        if (userAttrTitles == null) {
            List<String> list = new ArrayList<String>();
            // Each title is localized in the same order as the names, keeping both lists
            // index-aligned.
            for (Object o : getUserAttrs()) {
                list.add(localize((String) o));
            }
            userAttrTitles = Collections.unmodifiableList(list);
        }
        return userAttrTitles;
    }


    private List<String> getGroupAttrsTitles() {
        if (groupAttrTitles == null) {
            List<String> list = new ArrayList<String>();
            for (Object o : getGroupAttrs()) {
                list.add(localize((String) o));
            }
            groupAttrTitles = Collections.unmodifiableList(list);
        }
        return groupAttrTitles;
    }


    private static String localize(String key) {
        // The lookup key is built by prefixing the attribute name, e.g. "email" becomes
        // "javax.portlet.preference.name.email".
        return PortalSystem.localizeMessage(ExtdirsvcDescriptorResources.class, "javax.portlet.preference.name." + key, new Object[0], false);
    }


    private List<String> getUserAttrs() {
        if (userAttrs == null) {
            // Users get the five common attributes plus three name fields, giving eight entries.
            List<String> list = new ArrayList<String>(commonAttrs);
            list.add("firstName");
            list.add("lastName");
            list.add("fullName");
            userAttrs = Collections.unmodifiableList(list);
        }
        return userAttrs;
    }


    private List<String> getGroupAttrs() {
        if (groupAttrs == null) {
            List<String> list = new ArrayList<String>(commonAttrs);
            // Groups get only the five common attributes.
            groupAttrs = Collections.unmodifiableList(list);
        }
        return groupAttrs;
    }


    @Override
    public void setAttribute(IURI principalURI, String attrName, Object value) throws PortalException {
        // Writing attributes is not supported through this service; every call throws.
        throw PortalException.notImplemented("setAttribute");
    }


    //--------------------------------------------------------------------------------------------------
    // Accessing PrincipalModel objects from directory repository
    //--------------------------------------------------------------------------------------------------

    /**
     * Fetch a list of principals of given <i>type</i> and wraps them into View objects.
     */
    private IDirPrincipalList fetch_list(int type, String key, FetchJob<IPrincipalModel> job) throws PortalException {
        // A cached list is returned as is, without calling the fetch job.
        IDirPrincipalList list = useCache ? m_dirCache.getList(key) : null;
        if (list != null) return list;

        List<IPrincipalModel> res = job.fetchList();
        IDirPrincipalList result = wrapList(type, res, useCache);

        // Empty results are never cached, so an empty answer is fetched again on every call.
        if (useCache && result.size() > 0) {
            m_dirCache.putList(key, result);
        }
        return result;
    }


    public IDirPrincipalList searchRaw(int type, String query, boolean useCache, int resultSize) throws PortalException {
        // The same size serves as both the query limit and the cookie end, so one page of up to
        // resultSize entries is requested.
        return search(type, make_search_query(query, resultSize), make_cookie(resultSize), useCache);
    }


    private static ISearchQuery make_search_query(String query, int resultSize) {
        return new SearchQuery(query, null, null, resultSize, false);
    }


    private static IPagingCookie make_cookie(int resultSize) {
        BasePagingCookie cookie = new BasePagingCookie();
        // Only the end is set; search later turns the cookie start into a zero-based index and
        // clamps the end to the principal total.
        cookie.setEnd(resultSize);
        return cookie;
    }


    public IDirPrincipalList searchMembership(final int type, final boolean parents_or_children, final String query, final int resultSize) throws PortalException {
        // An empty query returns a fresh empty list without touching the cache or the data
        // service.
        if (StringTools.isEmpty(query)) return new DirPrincipalListView();

        // The key covers every argument, e.g. type 1, true, "abc", 10 gives
        // "1:true:membership:abc:10".
        String key = "" + type + ":" + parents_or_children + ":membership:" + query + ":" + resultSize;
        IDirPrincipalList res = fetch_list( type, key,
                new AbstractFetchJob<IPrincipalModel>() {
                    List<IPrincipalModel> fetch() throws PortalException {
                    	return getDirDataService().getMembership(type, parents_or_children, query, resultSize);
                    }
                }
        );
        return res;
    }


    public IDirPrincipalList getMembershipShortCut(final int type, final String query) throws PortalException {
        if (StringTools.isEmpty(query)) return new DirPrincipalListView();

        // No size argument exists here, so the key holds only the type and the query.
        String key = "" + type + ":membershipShortCut:" + query;
        IDirPrincipalList res = fetch_list( type, key,
                new AbstractFetchJob<IPrincipalModel>() {
                    List<IPrincipalModel> fetch() throws PortalException {
                        return getDirDataService().getMembershipShortCut(type, query);
                    }
                }
        );
        return res;
    }


    /**
     * Every fetch runs behind a check that the data service resolves, so subclass fetch bodies
     * call it without a null check.
     */
    private abstract class AbstractFetchJob<T> implements FetchJob<T> {
        abstract List<T> fetch() throws PortalException;

        public List<T> fetchList() throws PortalException {
            if (getDirDataService() == null) throw new PortalException(ExtdirsvcResources.class, "POP.012.0005.wm_xt_extdirsvc");
            return fetch();
        }
    }


    interface FetchJob<T> {
        List<T> fetchList() throws PortalException;
    }


    public IDirPrincipalList listPrincipals(final int type, final int start, final int end) throws PortalException {
        // The key uses the raw arguments, while the fetch uses the clamped range.
        String key = "" + type + ":all:" + start + ":" + end;
        // The total is read from the data service on every call, even when the list then comes
        // from the cache.
        int total = this.getDirDataService().getTotalPrincipalCount(type);
        final int start1 = Math.max(0, start);
        // A negative end means "to the end"; e.g. with total 50, start -5 and end -1 give 0..50,
        // and start 10 with end 100 gives 10..50.
        final int end1 = Math.min(total, end < 0 ? total : end);
        IDirPrincipalList res = fetch_list(type, key,
                new AbstractFetchJob<IPrincipalModel>() {
                    List<IPrincipalModel> fetch() throws PortalException {
                        return getDirDataService().listPrincipals(type, start1, end1);
                    }
                }
        );
        return res;
    }


    public IDirPrincipalList listPrincipals(final int type, IPagingCookie cookie) throws PortalException {
        // The key relies on the cookie's string form.
        String key = "" + type + ":all:cookie:" + cookie;
        // The cookie start is one-based and becomes zero-based here; e.g. start 1, end 0, page
        // size 20 and total 100 give the range 0..20.
        final int start = Math.max(0, cookie.getStart() - 1);
        int total = this.getDirDataService().getTotalPrincipalCount(type);
        final int end = Math.min(total, cookie.getEnd() == 0 ? start + cookie.getPageSize() : cookie.getEnd());
        IDirPrincipalList res = fetch_list(type, key,
                new AbstractFetchJob<IPrincipalModel>() {
                    List<IPrincipalModel> fetch() throws PortalException {
                        return getDirDataService().listPrincipals(type, start, end);
                    }
                }
        );

        // The total is filled in only when the cookie does not carry one yet, and it is never
        // lower than the number of entries returned.
        if (cookie.getTotal() <= 0)
            cookie.setTotal(Math.max(res.size(), getDirDataService().getTotalPrincipalCount(type)));
        res.setCookie(cookie);
        return res;
    }


    public IDirPrincipal lookupByID(int type, String uid) throws PortalException {
        // The key is lowercased, so cached lookups ignore case in the uid.
        String key = make_id_key(type, uid);
		IDirPrincipal p = useCache ? m_dirCache.get(key) : null;
        if ( null!=p ) return p;

        LogUtils.log(LogUtils.LEVEL_DEBUG, "ExtDirService.lookupByDN:" + uid);
        IPrincipalModel m = getDirDataService().lookupByID(type, uid);
        if (m != null) {
            // The result is always cached under its URI here, whatever the useCache field says.
            return wrap(m, true);
        }
        return null;
    }


    private String make_id_key(int type, String uid) {
        // Example: type 1 with uid "JDoe" gives "1:jdoe".
        return ("" + type + ":" + uid).toLowerCase();
    }


    private String make_cookie_key(IPagingCookie cookie) {
        return "" + cookie.getStart() + ":" + cookie.getEnd();
    }


    protected IDirPrincipalList search(final int type, final ISearchQuery searchQuery, final IPagingCookie cookie, boolean useCache) throws PortalException {
        // The normalized start and end are written back into the caller's cookie, and the data
        // service receives the cookie in that form.
        int start = Math.max(0, cookie.getStart() - 1);
        int total = this.getDirDataService().getTotalPrincipalCount(type);
        int end = Math.min(total, cookie.getEnd() == 0 ? start + cookie.getPageSize() : cookie.getEnd());
        cookie.setStart(start);
        cookie.setEnd(end);
        // The key includes the normalized paging range, so each page of a query is cached
        // separately.
        String key = "qry:" + type + ":" + SearchUtil.buildQueryKey(searchQuery) + ":" + make_cookie_key(cookie);
        AbstractFetchJob<IPrincipalModel> job =
                new AbstractFetchJob<IPrincipalModel>() {
                    List<IPrincipalModel> fetch() throws PortalException {
                        return getDirDataService().search(type, searchQuery, cookie);
                    }
                };
        // This parameter shadows the field; when false, the cache is neither read nor written for
        // the list, and wrapped views are not stored under their URIs.
        IDirPrincipalList res = useCache ? fetch_list(type, key, job) : wrapList(type, job.fetchList(), false);
        if (cookie.getTotal() <= 0)
            cookie.setTotal(Math.max(res.size(), getDirDataService().getTotalPrincipalCount(type)));
        res.setCookie(cookie);
        return res;
    }


    //--------------------------------------------------------------------------------------------------
    // Wrapping of Model objects into View objects
    //--------------------------------------------------------------------------------------------------


    private IDirPrincipalList wrapList(int type, List<IPrincipalModel> res, boolean useCache) throws PortalException {
        IDirPrincipalList result = new DirPrincipalListView();
        for (IPrincipalModel m : res) {
            IDirPrincipal principal = wrap(m, useCache);
            // Models whose type is neither user nor group produce no view and are left out of the
            // list.
            if(principal != null) {
                result.add(principal);
            }
        }
        return result;
    }


    private IDirPrincipal wrap(IPrincipalModel m, boolean useCache) throws PortalException {
        String dn = m.getDn();
        // An already cached view for this dn is reused instead of building a new one.
        IDirPrincipal principal = m_dirCache.get(dn);
        if (principal != null) {
            return principal;
        }

        int type = m.getType();
        // Only user and group types get a view; any other type leaves principal null.
        if (type == IDirConstants.USER_TYPE)
            principal = new ExtDirUserView(this.m_dirServiceID, m);
        else if (type == IDirConstants.GROUP_TYPE)
            principal = new ExtDirGroupView(this.m_dirServiceID, m);

        if (principal != null) {
            // The lowercased type-and-uid key is always stored, which feeds later lookupByID
            // calls; the URI entry is stored only when caching is requested.
            m_dirCache.put(make_id_key(type, m.getUid()), principal);
            if (useCache) {
                m_dirCache.put(principal.getURI(), principal);
            }
        }
        return principal;
    }

    public boolean supportsNestedGroups() {
    	try {
			// A resolution failure is printed and reported as no nested group support.
			return getDirDataService().supportsNestedGroups();
		} catch (PortalException e) {
			e.printStackTrace();
		}
    	return false;
    }


	public boolean testConnection() {
		// The service is resolved first. A missing or unresolvable service reports no connection.
		try {
			IExternalDirDataService service = getDirDataService();
			// An unresolved service counts as not connected.
			return service != null && service.isConnected();
		} catch (PortalException e) {
			e.printStackTrace();
		}
		return false;
	}
}
