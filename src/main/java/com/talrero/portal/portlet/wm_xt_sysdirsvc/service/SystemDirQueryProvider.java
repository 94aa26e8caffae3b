package com.talrero.portal.portlet.wm_xt_sysdirsvc.service;

import com.talrero.caf.common.StringTools;
import com.talrero.common.search.objectfilter.ObjectFilter;
import com.talrero.common.search.objectfilter.ObjectFilterCriteria;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.impl.DirQueryProvider;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Directory queries answered from portal storage: principals are children of a per-type container,
 * and searches filter and page in memory.
 */
public class SystemDirQueryProvider extends DirQueryProvider implements IDirConstants
{
    private SystemDirectoryService m_systemDirectoryService;

    //These obejctFilterMaps are meant to satisfy two cases
    //   1. Translate query search elements from search query to meta elements
    //   2. Validate search query elements for search qualifiers.
    //   NOTE: If a search is indicated for a key element, the element must be
    //         present in this map
    // TODO: This maps should at some point be pushed out to a config specific to the back-end directory service
    protected static ObjectFilter[] m_criteriaConfigMaps = { null, null, null };

    public SystemDirQueryProvider(SystemDirectoryService dirService)
    {
        super(dirService);
        m_systemDirectoryService = dirService;
    }

    @Override
    public IDirPrincipalList getMemberShipShortCut(String DN) throws PortalException {
        // Shortcut membership lookup is not supported by this provider.
        throw new PortalException(new UnsupportedOperationException("No getMemberShipShortCut available"));
    }

    /**
     * Returns the principals of the given <code>type</code> in the specified range.
     *
     * @param type The type of principal to read. One of <code>TYPE_ANY</code>,
     *             <code>TYPE_USER</code>, <code>TYPE_GROUP</code>, or
     *             <code>TYPE_ROLE</code>.
     * @param start The zero-based index of the first result to read.
     * @param end The zero-based index of the last result to read, or <code>-1</code>
     *            for no upper limit.
     *
     * @return The principals of the given type and in the given range, or the empty
     *         list if none.
     *
     * @throws PortalException If an error occurred reading the principals.
     */
    public IDirPrincipalList listPrincipals(
            int type, int start, int end) throws PortalException
    {
        IThingID thingID = m_systemDirectoryService.getStorageIDForType(type);
        IContainerMechanics containerMechanics = m_systemDirectoryService.getContainerMechanics(thingID);

        IThingIDList thingIDList =
            containerMechanics.listChildren(thingID, getAdminUserID(), start, end);

        return m_systemDirectoryService.wrap(thingIDList);
    }

    /**
     * Returns a principal of the given <code>type</code> and with the specified
     * <code>id</code>.
     *
     * @param id The ID of the principal to read.
     * @param type The type of thing to read. One of <code>TYPE_ANY</code>,
     *             <code>TYPE_USER</code>, <code>TYPE_GROUP</code>, or
     *             <code>TYPE_ROLE</code>.
     *
     * @return The principal, or <code>null</code> if a principal of the given
     *         type and id does not exist.
     *
     * @throws PortalException If an error occurred reading the principal.
     */
    public IDirPrincipal getPrincipalByID(String id, int type)
        throws PortalException
    {
        IThingID thingID = m_systemDirectoryService.getStorageIDForType(type);
        IContainerMechanics containerMechanics = m_systemDirectoryService.getContainerMechanics(thingID);

        IThingID thingUser = containerMechanics.getPrimaryChild(thingID, id);

        return (thingUser != null)
            ? m_systemDirectoryService.wrap(type, thingUser) : null;
    }

    /**
     * Returns the principals of the given <code>type</code> in the specified page.
     *
     * @param type The type of principal to read. One of <code>TYPE_ANY</code>,
     *             <code>TYPE_USER</code>, <code>TYPE_GROUP</code>, or
     *             <code>TYPE_ROLE</code>.
     * @param pagingCookie Cookie of page of thing to return.
     *
     * @return Page of things of the given type or empty list.
     *
     * @throws PortalException If an error occurred reading the principals.
     *
     */
    public IDirPrincipalList listPrincipals(int type, IPagingCookie pagingCookie)
        throws PortalException
    {
        // the end of the paging cookie must be set if an end range is
        // not present
        if (pagingCookie.getEnd() <= 0)
        {
            // Integer.MAX_VALUE - 1 serves as "no limit"; listChildren needs an explicit end.
            pagingCookie.setEnd(Integer.MAX_VALUE - 1);
        }

        IThingID thingID = m_systemDirectoryService.getStorageIDForType(type);
        IContainerMechanics containerMechanics = m_systemDirectoryService.getContainerMechanics(thingID);

        IListView<? extends IView> listView = containerMechanics.listChildren(
                thingID, getAdminUserID(), pagingCookie, 3,
                new RightSet(new int[]{0}));

        return m_systemDirectoryService.wrap(listView);
    }

    @Override
    public IDirPrincipalList search(int type, String queryString)
        throws PortalException
    {
        // Wraps the text in '%' wildcards so it matches as a substring in searchRaw; a null query
        // becomes the text "null".
        queryString = '%' + queryString + '%';
        return searchRaw(type,queryString);
    }

    public IDirPrincipalList search(int type, ISearchQuery searchQuery)
        throws PortalException
    {
        return search(type, searchQuery, null);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.dir.impl.DirQueryProvider#searchRaw(int, java.lang.String)
     */
    @Override
    public IDirPrincipalList searchRaw(int type, String queryString)
        throws PortalException
    {
        //This search is meant to search on the indexed search fields
        // (paging cookie) queries will have to do filtering directly
        IThingID thingID = m_systemDirectoryService.getStorageIDForType(type);
        // searchRaw passes the string through unchanged, so callers supply their own wildcards.
        IThingIDList thingIDList = getContainerQuery(thingID).searchChildrenByName(thingID, queryString, 0, 0, 0, -1);
        // Duplicate IDs are dropped while first-seen order is kept.
        thingIDList = makeUnique(thingIDList);
        return m_systemDirectoryService.wrap(thingIDList);
    }

    public IDirPrincipalList search(int type, String queryString, IPagingCookie pagingCookie)
        throws PortalException
    {
        if (queryString == null || queryString.compareTo("*") == 0)
        {
            queryString = "";
        }
        // Double quotes are stripped before the value is wrapped in '%' wildcards; a null or "*"
        // query becomes "%%", matching every child.
        queryString = StringTools.removeChars(queryString, "\"");
        // This search is meant to search on the indexed search fields
        queryString = '%' + queryString + '%';

        //assign end and get user ID list
        pagingCookie.setEnd(pagingCookie.getStart() + pagingCookie.getPageSize() - 1);

        IThingID thingID = m_systemDirectoryService.getStorageIDForType(type);

        // Every match is fetched unpaged and paging is applied in memory afterwards, so memory
        // grows with the full result count.
        IThingIDList thingIDList = getContainerQuery(thingID).searchChildrenByName(
                thingID, queryString, 0, 0, 0, -1);
        thingIDList = makeUnique(thingIDList);

        thingIDList = pageList(thingIDList.getList(), pagingCookie);

        IDirPrincipalList list = m_systemDirectoryService.wrap( thingIDList );
        list.setCookie(pagingCookie);

        return list;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.dir.IDirQueryProvider#search(int, com.talrero.common.search.criteria.ISearchQuery, com.talrero.portal.service.view.IPagingCookie)
     */
    @Override
    public IDirPrincipalList search(int type, ISearchQuery searchQuery, IPagingCookie pagingCookie)
        throws PortalException {

        IThingIDList resultsList = new ThingIDList();
        if (pagingCookie != null)
        {
            pagingCookie.setEnd(pagingCookie.getStart() + pagingCookie.getPageSize() - 1);
        }

        IThingID storageThingID = m_systemDirectoryService.getStorageIDForType(type);
        // get all users and filter here
        IThingIDList thingIDList = getContainerQuery(storageThingID).searchChildrenByName(storageThingID, "%%", 0, 0, 0, -1);

        // buildCriteriaMap is called before the null check, and the filter is built from
        // searchQuery, so searchQuery must not be null.
        ObjectFilter criteriaMap = buildCriteriaMap(type, searchQuery);

        if (thingIDList != null)
        {
            // Need to perform local in-memory filtering
            if (criteriaMap.isEmpty())
            {
                // No criteria; manually apply max results or return all
                int maxResults = searchQuery.getMaxResults();
                // A negative max result count means no limit; otherwise the list is cut to at most
                // that many entries, e.g. max 50 of 120 keeps the first 50.
                int endIdx = maxResults < 0 ? thingIDList.size() : Math.min(maxResults, thingIDList.size());
                resultsList = thingIDList.subList(0, endIdx);
            }
            else
            {
                List<?> list = thingIDList.getList();
                if (list != null)
                {
                    Iterator<?> listIter = list.iterator();
                    while (listIter != null && listIter.hasNext())
                    {
                        IThingID thingID = (IThingID)listIter.next();

                        IDirPrincipal dirPrincipal = m_systemDirectoryService.wrap(type, thingID);
                        boolean passesCriteria = criteriaMap.filter(dirPrincipal);

                        if (passesCriteria)
                        {
                            // Once the max is reached, later matches are still wrapped and
                            // filtered but no longer added.
                            if (-1 == searchQuery.getMaxResults() || (resultsList.size() < searchQuery.getMaxResults()))
                            {
                                resultsList.add(thingID);
                            }
                        }
                    }
                }
            }
        }

        // Results are deduplicated before wrapping, so the total set by pageList counts unique
        // principals.
        resultsList = makeUnique(resultsList);
        IDirPrincipalList list = m_systemDirectoryService.wrap( resultsList );

        // Sorting runs on the full result before paging, so each page is a slice of the sorted
        // order.
        if (pagingCookie != null && pagingCookie.getSort() != null)
        {
            Comparator<? super IDirPrincipal> c = (left,right) ->
            {
                String sort = pagingCookie.getSort();

                try
                {
                    // A sort key written in braces, e.g. "{lastName}", is unwrapped to "lastName"
                    // before the property lookup.
                    if (!sort.isEmpty()
                            && sort.charAt(0) == '{'
                            && sort.charAt(sort.length() - 1) == '}')
                    {
                        sort = pagingCookie.getSort().substring(1, pagingCookie.getSort().length() - 1);
                    }

                    Object leftProperty = left.getProperty(sort);
                    Object rightProperty = right.getProperty(sort);

                    if (leftProperty != null && rightProperty != null)
                    {
                        return leftProperty.toString().compareTo(rightProperty.toString());
                    }

                    // When either side lacks the property, principals without it sort first and
                    // two without it are equal.
                    return (leftProperty == null) ? ((rightProperty == null) ? 0 : -1) : 1;
                }
                catch (PortalException pe)
                {
                    // A property read failure makes the pair compare as equal instead of aborting
                    // the sort.
                    return 0;
                }
            };

            if (pagingCookie.getOrderAtoZ())
            {
                list.sort(c);
            }
            else
            {
                list.sort(c.reversed());
            }
        }

        if (pagingCookie != null)
        {
            list.setCookie(pagingCookie);
            list = pageList(list, pagingCookie);
        }

        return list;
    }


    protected ObjectFilter buildCriteriaMap(int type, ISearchQuery searchQuery)
    {
        ObjectFilter map = new ObjectFilter(getCriteriaConfigMap(type), searchQuery);

        return map;
    }


    protected ObjectFilter getCriteriaConfigMap(int type)
    {

        // The cache is indexed by type, so type must be 0, 1 or 2; other values go out of bounds
        // on the three-slot array. The lazy fill is not synchronized, so concurrent first calls
        // may build the filter twice.
        if (m_criteriaConfigMaps[type] == null)
        {
            ObjectFilter filter = new ObjectFilter();

            switch (type)
            {
                case IDirConstants.USER_TYPE:
                    filter = new ObjectFilter();
                    // Search just Id by default
                    filter.addCriteria("user", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "UID", ObjectFilterCriteria.OP_PARTIAL));

                    filter.addCriteria("firstName", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "FirstName", ObjectFilterCriteria.OP_PARTIAL));
                    filter.addCriteria("lastName", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "LastName", ObjectFilterCriteria.OP_PARTIAL));
                    filter.addCriteria("email", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "Email", ObjectFilterCriteria.OP_PARTIAL));
                    m_criteriaConfigMaps[type] = filter;
                    break;

                case IDirConstants.GROUP_TYPE:
                    filter = new ObjectFilter();
                    // Search just Id by default
                    filter.addCriteria("group", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "UID", ObjectFilterCriteria.OP_PARTIAL));
                    filter.addCriteria("groupName", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "GroupName", ObjectFilterCriteria.OP_PARTIAL));
                    filter.addCriteria("email", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "Email", ObjectFilterCriteria.OP_PARTIAL));
                    m_criteriaConfigMaps[type] = filter;
                    break;

                case IDirConstants.ROLE_TYPE:
                    filter = new ObjectFilter();
                    // Search both ID and Name by default
                    filter.addCriteria("role", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "UID", ObjectFilterCriteria.OP_PARTIAL));
                    // Both criteria share the "role" key, so one search term applies to ID and
                    // name.
                    filter.addCriteria("role", new ObjectFilterCriteria(ObjectFilterCriteria.TYPE_PRIMARY, "Name", ObjectFilterCriteria.OP_PARTIAL));
                    m_criteriaConfigMaps[type] = filter;
                    break;
                // For an unknown type nothing is cached and null is returned.
                default:
                    break;
            }
        }

        return m_criteriaConfigMaps[type];

    }

    @Override
    public IDirPrincipal lookupByID(int type, String uid)
        throws PortalException
    {
        // roles are resolved by the role system
        if (IDirConstants.ROLE_TYPE == type)
        {
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            IRoleSystem roleSystem = dirSystem.getRoleSystem();
            return roleSystem.lookupRoleByID(uid);
        }

        //for the uid search first
        IDirPrincipal principal  = getPrincipalByID(uid, type);

        if (principal != null)
        {
            return principal;
        }

        // Groups fall back to a full scan that matches uid, name or "name" property
        // case-insensitively; users get no such fallback.
        if (IDirConstants.GROUP_TYPE == type)
        {
            //if not searched by uid, then do name search
            IDirPrincipalList groupList = listPrincipals(IDirConstants.GROUP_TYPE, 0, -1);
            if (groupList != null)
            {
                for (IDirPrincipal group : groupList)
                {
                    String groupName = group.getName();
                    String groupUID  = (String)group.getProperty("uid");
                    String groupNameProp = (String)group.getProperty("name");
                    if (StringTools.equals(groupName, uid, true) ||
                        StringTools.equals(groupUID, uid, true)  ||
                        StringTools.equals(groupNameProp, uid, true))
                    {
                        return group;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public IDirPrincipal lookupByDN(int type, String dn) throws PortalException {

        // Normalizing first makes the cache key match for equivalent DN spellings.
        dn = DirectoryTools.normalizeDN(dn);
        IDirPrincipal dirPrincipal = m_systemDirectoryService.getDirCache().get(dn);
        if (dirPrincipal != null)
        {
            return dirPrincipal;
        }

        // The value after the last '=' of the first RDN becomes the uid, e.g. "cn=admin,o=x"
        // yields "admin".
        String uid = DirectoryTools.getRDN(dn);
        uid = StringTools.getLastSegment(uid, "=", false);

        dirPrincipal = lookupByID(type, uid);
        // Only found principals are cached, so misses are retried on every lookup.
        if (dirPrincipal != null )
        {
            m_systemDirectoryService.getDirCache().put(dn, dirPrincipal);
        }

        return dirPrincipal;
    }

    @Override
    public IDirPrincipal lookup(IURI principalURI) throws PortalException
    {
        if (principalURI == null)
        {
            return null;
        }

        IDirPrincipal dirPrincipal = m_systemDirectoryService.getDirCache().get(principalURI);

        if (dirPrincipal != null)
        {
            return dirPrincipal;
        }

        // Thing IDs are wrapped directly using their stored type; other URIs are resolved by the
        // superclass.
        if (principalURI instanceof IThingID)
        {
            IThingID principalID = (IThingID)principalURI;
            int type = m_systemDirectoryService.getType(principalID);
            dirPrincipal = m_systemDirectoryService.wrap(type, principalID);
        }
        else
        {
            dirPrincipal = super.lookup(principalURI);
        }

        if (dirPrincipal != null)
        {
            m_systemDirectoryService.getDirCache().put(principalURI, dirPrincipal);
        }

        return dirPrincipal;
    }

    private IThingIDList pageList(List<IThingID> list, IPagingCookie pagingCookie){
        if (list == null)
        {
            return new ThingIDList();
        }
        int fullcount = list.size();

        // The total is the size before paging, so callers can compute the page count.
        pagingCookie.setTotal(fullcount);

        // The cookie start is one-based here, so a start of 1 maps to list index 0; with start 11
        // and page size 10, the end is 20 and indexes 10 to 19 are copied.
        int startIndex = pagingCookie.getStart()-1;
        int endIndex = pagingCookie.getEnd();
        
        // A negative end means no upper limit; otherwise the end is clamped to the list size, so a
        // short last page stops at the available count.
        endIndex = endIndex < 0 ? fullcount : Math.min(endIndex, fullcount);
        
        // The end is written back as the clamped value, so the cookie reports the last index
        // actually returned.
        pagingCookie.setEnd(endIndex);

        List<IThingID> pageList = new ArrayList<IThingID>();
        for (int i = startIndex; i < endIndex; i++)
        {
            IThingID thingID = list.get(i);
            
            pageList.add(thingID);
        }

        return new ThingIDList(pageList);
    }

    private IDirPrincipalList pageList(IDirPrincipalList list, IPagingCookie pagingCookie){
        int fullcount = list.size();

        pagingCookie.setTotal(fullcount);

        int startIndex = pagingCookie.getStart()-1;
        int endIndex = pagingCookie.getEnd();

        endIndex = endIndex < 0 ? fullcount : Math.min(endIndex, fullcount);

        pagingCookie.setEnd(endIndex);


        int counter = 0;
        for (Iterator<IDirPrincipal> it = list.iterator(); it.hasNext(); )
        {
            it.next();
            // Removal happens in place on the wrapped list, keeping only positions from start-1 up
            // to but not including end; counter advances for every element, removed or not.
            if ((counter < startIndex) || (counter >= endIndex))
            {
                it.remove();
            }
            counter++;
        }

        return list;

    }

    private IThingIDList makeUnique(IThingIDList thingIDList)
    {
        List<IThingID> uniqueList = new ArrayList<IThingID>();

        if (thingIDList != null && thingIDList.getList() != null)
        {
            for (Iterator<?> it = thingIDList.getList().iterator(); it.hasNext(); )
            {
                IThingID tempID = (IThingID)it.next();
                if (!uniqueList.contains(tempID))
                {
                    uniqueList.add(tempID);
                }
            }
        }

        thingIDList = new ThingIDList(uniqueList);
        return thingIDList;
    }

    private IThingContainerQuery getContainerQuery(IThingID thingID)
    {
        return thingID.getMetaContext().getQueryService().getContainerQuery();
    }

    /**
    *   Returns the user ID of the "system administrator" user.
    *
    *   @return User ID of system administrator.
    */
    private IThingID getAdminUserID()
    {

        return m_systemDirectoryService.getDirectoryServiceThing().getThingID().getMetaContext().getUserService().getAdminUserID();
    }

}
