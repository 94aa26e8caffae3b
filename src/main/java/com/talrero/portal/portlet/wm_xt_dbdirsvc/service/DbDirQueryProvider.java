/*
 * Runs directory listings, searches and lookups against a database-backed directory service. Each
 * method picks the user or group query from DbDirConfig and hands it to DbDirService.searchRaw or
 * lookupDn, pairing placeholder patterns ({query}, {uid}, {dn}) with the values to bind. Listing
 * and paged search then cut the returned list down to the page held in an IPagingCookie, writing
 * the total, start and end back into the cookie. The filtering search fetches by keyword, filters
 * the rows in memory against refine queries, pages the matches and caches each returned principal
 * by DN and URI. Every method casts m_dirService to DbDirService and its config to DbDirConfig, so
 * the service must be of those types.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.service;

import com.talrero.caf.common.StringTools;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirQueryProvider;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.rtl.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbDirQueryProvider extends DirQueryProvider implements IDirConstants
{
    public DbDirQueryProvider (DirService dirService)
    {
        super (dirService);
    }
    
    @Override
    public IDirPrincipalList getMemberShipShortCut (String DN)
        throws PortalException
    {
        // Always fails, so callers of membership shortcuts get a PortalException wrapping
        // UnsupportedOperationException and must resolve membership some other way.
        throw new PortalException (new UnsupportedOperationException ("No getMemberShipShortCut available"));
    }   
    
    public IDirPrincipalList listPrincipals(int type, int start, int end)
        throws PortalException
    {
        DbDirConfig dirConfig = (DbDirConfig)m_dirService.getDirConfig();
         String query = type == IDirConstants.USER_TYPE ? dirConfig.getQuerySearchUsers(): dirConfig.getQuerySearchGroups();
        // The {query} placeholder is bound to an empty string, so the search runs with no keyword
        // and caching off. The whole result is fetched and then sliced.
        IDirPrincipalList listView = ((DbDirService)m_dirService).searchRaw(type, query, new String[] {"\\{query\\}"}, new String[] {""}, false);
        // Start is clamped to 0, a negative end means to the end, and end is capped at the list
        // size. With 10 rows, (-3, -1) gives subList(0, 10) and (2, 50) gives subList(2, 10).
        start = Math.max(0, start);
        end = Math.min(listView.size(), end < 0 ? listView.size() : end);
        return(IDirPrincipalList)listView.subList(start, end);
    }
    
    public IDirPrincipalList listPrincipals(int type, IPagingCookie pagingCookie)
        throws PortalException
    {
        DbDirConfig   dirConfig = (DbDirConfig)m_dirService.getDirConfig();
        String        query = type==IDirConstants.USER_TYPE? dirConfig.getQuerySearchUsers() : dirConfig.getQuerySearchGroups();
        // The cookie's previous total is passed as the result-size argument of searchRaw. The next
        // line then replaces it with the real row count.
        IDirPrincipalList listView = ((DbDirService)m_dirService).searchRaw(type, query, new String[] {"\\{query\\}"}, new String[] {""}, false, pagingCookie.getTotal());
        pagingCookie.setTotal(listView.size());
        if(listView.size()==0)
        {
            return listView;
        }
        //store the cookie on the list because it may be used later (in the case of refreshing a paged list)
        listView.setCookie(pagingCookie);
        
        //extract the indices for this view
        int start = Math.max(0, pagingCookie.getStart() - 1);
        int end = pagingCookie.getEnd();
        //if there is no paging
        if (pagingCookie.getPageSize()<=0)
        {
            end = listView.size();
        }
        else if(end==0)
        {
            end = start + pagingCookie.getPageSize();
        }
        end = Math.min(listView.size(), end);
        return(IDirPrincipalList)listView.subList(start, end);
    }
    
    @Override
    public IDirPrincipalList search(int type, String queryString)
        throws PortalException
    {
       
        // Goes straight to the cached keyword search without paging.
        return searchRaw(type, queryString);
    }
    
    public IDirPrincipalList search(int type, ISearchQuery searchQuery)
        throws PortalException
    {
        // A null cookie makes the three-argument search return every match without paging.
        return search(type, searchQuery, null);
    }

    public IDirPrincipalList search(int type, String queryString, IPagingCookie pagingCookie)
        throws PortalException
    {

        // The cookie must be non-null here, because its total is written right after the fetch.
        IDirPrincipalList listView = searchRaw(type, queryString);
        pagingCookie.setTotal(listView.size());
        if(listView.size()==0)
        {
            return listView;
        }
        // Start is forced to at least 1, and end is set to the last row of the page, capped at the
        // row count. For 25 rows, start 21 and page size 10, end = min(30, 25) = 25, giving
        // subList(20, 25). The cookie is attached to the returned sublist.
        pagingCookie.setStart(Math.max(1, pagingCookie.getStart()));
        //extract the indices for this view
        pagingCookie.setEnd(Math.min(pagingCookie.getStart()- 1 + pagingCookie.getPageSize(), listView.size()));
        IDirPrincipalList subList = (IDirPrincipalList)listView.subList(pagingCookie.getStart()-1, pagingCookie.getEnd());
        subList.setCookie(pagingCookie);
        return subList;
    }
    

    @Override
    public IDirPrincipalList search(int type, ISearchQuery searchQuery, IPagingCookie pagingCookie)
        throws PortalException
    {
        List<IDirPrincipal> matchedPrincipals = new ArrayList<IDirPrincipal>();
        DbDirConfig dirConfigData = (DbDirConfig)m_dirService.getDirConfig();
        
        String keySearchString = searchQuery.getKeywordQuery();
        
        // Convert * to empty for better search
        if(StringTools.isEmpty(keySearchString) ||
           keySearchString.compareTo("*") == 0) {
            // An empty keyword or a bare "*" becomes an empty string, and double quotes are
            // stripped, so a quoted phrase is matched as plain text.
            keySearchString = "";
        }
        // Remove quotes around string
        keySearchString = StringTools.removeChars(keySearchString, "\"");


        // A start past a positive end cannot yield any rows, so an empty list is returned without
        // running the query.
        if(pagingCookie != null && pagingCookie.getEnd()>0 && pagingCookie.getStart() > pagingCookie.getEnd())
        {
            return new DirPrincipalListView();
        }
        
        IQueryRefine[] fetchRefines = searchQuery.getRefineQueries();
        // With a cookie and no refine queries, only enough rows to reach the end of the requested
        // page are fetched: start 21 with page size 10 gives 10 + 20 = 30. Refine filtering
        // happens after the fetch, so the page cannot be sized in advance, and -1 is passed
        // instead, the same value the shorter searchRaw overload uses.
        int fetchSize = pagingCookie != null && (fetchRefines == null || fetchRefines.length == 0) ?  pagingCookie.getPageSize() + Math.max(0, pagingCookie.getStart()- 1) : -1;
        
        IDirPrincipalList principalList = null;
        
        // Queries run with caching off. With no cookie, fetchSize is already -1, so both branches
        // pass the same size. An empty keyword goes out as "*", which searchRaw turns back into an
        // empty query string.
        if(StringTools.notEmpty(keySearchString))
        {
            if (pagingCookie == null){
               principalList = searchRaw (type, keySearchString, false);
             }else{
               principalList = searchRaw (type, keySearchString, false, fetchSize);
            }
        }
        else
        {
            principalList = searchRaw (type, "*", false, fetchSize);
            
        }
        
        
        // Setup the standard search fields based on type of search
        Map<String, String> keyFieldMap = new Hashtable<String, String>();
        
        // Maps the field names that refine queries may use to the configured principal property
        // names for that type. For any other type the map stays empty, so no refine filter applies
        // and every fetched principal matches.
        switch (type) {
            case IDirConstants.USER_TYPE:
                keyFieldMap.put("user", dirConfigData.getUserDN());
                keyFieldMap.put("firstName", dirConfigData.getFirstName());
                keyFieldMap.put("lastName", dirConfigData.getLastName());
                keyFieldMap.put("email", dirConfigData.getUserEmail());
                break;
                
            case IDirConstants.GROUP_TYPE:
                keyFieldMap.put("group", dirConfigData.getGroupDN());
                keyFieldMap.put("groupName", dirConfigData.getGroupName());
                keyFieldMap.put("email", dirConfigData.getGroupEmail());
                break;

            default:
                break;
        }
        
        
        // Create a lists of key fields for keySearchString and refine queries
        Map<String, String> primaryKeyFieldMap = new Hashtable<String, String>();
        Map<String, String> refineKeyFieldMap = new Hashtable<String, String>();
        
        IQueryRefine[] refineQueries = searchQuery.getRefineQueries();
        
        // For each field with a configured property, the first refine query whose field name
        // matches case-insensitively and has a non-empty value goes into refineKeyFieldMap. Fields
        // with no such refine are paired with the keyword instead. The empty checks come first
        // because Hashtable rejects null keys and values. Two fields that share one property name
        // overwrite each other.
        for (String keyFieldName : keyFieldMap.keySet())
        {
            String propertyName = keyFieldMap.get(keyFieldName);
            if(StringTools.isEmpty(keyFieldName) == false) {
                if(StringTools.isEmpty(propertyName) == false) {
                    boolean bFoundRefiningValue = false;
                    for (int ix = 0; ((refineQueries != null) && ix<refineQueries.length) && (bFoundRefiningValue == false); ix++) {
                        String refineFieldName = refineQueries[ix].getFieldName();
                        String refineFieldValue = refineQueries[ix].getValue();
                        if(StringTools.isEmpty(refineFieldName) == false) {
                            if(StringTools.isEmpty(refineFieldValue) == false) {
                                if( keyFieldName.compareToIgnoreCase(refineFieldName) == 0 ) {
                                    refineKeyFieldMap.put(propertyName, refineFieldValue);
                                    bFoundRefiningValue = true;
                                }
                            }
                        }
                    }
                    // No refine query for the key field in question, so place it in the default
                    // primary key field map with the default primary query.
                    if (!bFoundRefiningValue) {
                        primaryKeyFieldMap.put(propertyName, keySearchString);
                    }
                }
            }
        }
        
        // Filtering is based on contains and is case insensitive.
        for (Object dirPrincipalVal : principalList)
        {
            IDirPrincipal dirPrincipal = (IDirPrincipal)dirPrincipalVal;
            // include starts true, so the block below always runs. With no refine entries, every
            // fetched principal is kept.
            boolean include = true;

            if(include || searchQuery.useOrCondition()) {
                // Check refine query
                if (refineKeyFieldMap.size() > 0){
                    include = false;
                }
                Iterator<String> refineKeyIter = refineKeyFieldMap.keySet().iterator();
                while(refineKeyIter != null && refineKeyIter.hasNext()) {
                    String propertyName = refineKeyIter.next();
                    if(StringTools.isEmpty(propertyName) == false) {
                        String searchValue = refineKeyFieldMap.get(propertyName);
                        // The property value is read from the principal by its configured name and
                        // cast to String.
                        String propValue = (String)ObjectUtil.getProperty(dirPrincipal, propertyName);

                        if(StringTools.isEmpty(searchValue) == false && StringTools.isEmpty(propValue) == false) {
                            // The match is a case-insensitive substring test. A refine lastName
                            // "smi" matches "Smith" because "smith".indexOf("smi") is 0.
                            if( propValue.toLowerCase().indexOf(searchValue.toLowerCase()) > -1) {
                                include = true;
                                // Need to continue in order to allow for OR conditions.  So don't BREAK here.
                            } else {
                                if(!searchQuery.useOrCondition()) {
                                    include = false;
                                    break;
                                }
                            }
                        }
                        else {
                            if(!searchQuery.useOrCondition()) {
                                include = false;
                                break;
                            }
                        }
                    } else {
                        include = true;
                    }
                }

            }


            if( include) {
                matchedPrincipals.add(dirPrincipal);
            }

        }
                       
        IDirPrincipalList resultsList = new DirPrincipalListView();
        
        if(pagingCookie != null)
        {
            // Start is forced to at least 1. An end that is already set is capped at the number of
            // matches, so with 7 matches, start 1 and page size 10 the end becomes 7.
            pagingCookie.setStart(Math.max(1, pagingCookie.getStart()));
            if(pagingCookie.getEnd() > 0){
                pagingCookie.setEnd(Math.min(pagingCookie.getStart()- 1 + pagingCookie.getPageSize(), matchedPrincipals.size()));
            }
        }
        resultsList = pageList(matchedPrincipals, pagingCookie);
        resultsList.setCookie(pagingCookie);
        

        if(pagingCookie != null) resultsList.setCookie(pagingCookie);
        
        // Each principal on the page is cached under both its DN and its URI, so later lookups by
        // either key can find it.
        for(int i=0; i < resultsList.size(); i++)
        {
            IDirPrincipal principal = resultsList.get(i);
            
            m_dirService.getDirCache().put(principal.getDN(), principal);
            m_dirService.getDirCache().put(principal.getURI(), principal);
        }
        
        return resultsList;        
    } // search() function
    

    /**
     * Cached search with -1 as the result size, the value this class passes when it sets no fetch
     * limit.
     */
    public IDirPrincipalList searchRaw (int type, String queryString, boolean useCache)
        throws PortalException
    {
        return searchRaw(type, queryString, useCache, -1);
    }

    public IDirPrincipalList searchRaw (int type, String queryString, boolean useCache, int resultSize)
            throws PortalException
    {
        // Convert * to empty for better search
        if(null == queryString ||
             queryString.compareTo("*") == 0) {
            // null or "*" becomes an empty query and double quotes are stripped before the value
            // is bound to the {query} placeholder.
            queryString = "";
        }
        queryString = StringTools.removeChars(queryString, "\"");
        DbDirConfig dirConfigData = (DbDirConfig)m_dirService.getDirConfig();

        String query = type == IDirConstants.USER_TYPE? dirConfigData.getQuerySearchUsers(): dirConfigData.getQuerySearchGroups();
        return ((DbDirService)m_dirService).searchRaw(type, query, new String[] {"\\{query\\}"}, new String[] {queryString}, useCache, resultSize);
    }
    
    @Override
    public IDirPrincipalList searchRaw (int type, String queryString)
        throws PortalException
    {
        // Keyword search with caching on and no size limit.
        return searchRaw(type, queryString, true);
    }

    @Override
    public IDirPrincipal lookupByID (int type, String uid)
        throws PortalException
    {
        DbDirConfig dirConfigData = (DbDirConfig)m_dirService.getDirConfig();
        
        // Binds uid to {uid} in the type's ID query and returns the first row, or null when
        // nothing matches.
        String query = type == IDirConstants.USER_TYPE? dirConfigData.getQueryLookupUserByID() : dirConfigData.getQueryLookupGroupByID();
        IDirPrincipalList principalList = ((DbDirService)m_dirService).searchRaw(type, query, new String[] {"\\{uid\\}"}, new String[] { uid }, true);
        if(principalList.size() > 0)
            return principalList.get(0);
        else
            return null;
    }
    
    public IDirPrincipal lookupByID(String uid) throws PortalException
    {
        DbDirConfig dirConfigData = (DbDirConfig)m_dirService.getDirConfig();
    
        // check the cache
        IDirPrincipal p  = ((DbDirService)m_dirService).getFromCache (dirConfigData.getQueryLookupGroupByID(), new String[] { uid });
        if (p == null) p = ((DbDirService)m_dirService).getFromCache (dirConfigData.getQueryLookupUserByID(), new String[] { uid });
        if (p != null) return p;
        
        p = lookupByID(1, uid);
        if (p == null) p = lookupByID(0, uid);
        
        return p;
    }  
    
    @Override
    public IDirPrincipal    lookupByDN (int type, String dn)
        throws PortalException
    {
        // The DN is normalized before it is bound into the query and passed as the lookup key.
        dn = DirectoryTools.normalizeDN(dn);
        
        // dn query
        DbDirConfig   dirConfig = (DbDirConfig)m_dirService.getDirConfig();
        String        query = type == IDirConstants.USER_TYPE? dirConfig.getQueryLookupUserByDN() : dirConfig.getQueryLookupGroupByDN();
    
        IDirPrincipal  dirPrincipal = null;
    
        // The DN query is optional. When it is not configured, or finds nothing, the lookup falls
        // back to the UID parsed from the DN.
        if (StringTools.notEmpty(query))
        {
            dirPrincipal = ((DbDirService)m_dirService).lookupDn (type, query, new String[] { "\\{dn\\}" }, new String[] { dn }, dn, true);
            if(dirPrincipal != null) {
                return dirPrincipal;
            }
        }
        
        // not resolved, try the ID
        String uid = DirectoryTools.getUID(dn);
        // if we cant parse it, we can't find it
        if (uid == null) return null;
        // now lookup the ID
        query = type == IDirConstants.USER_TYPE? dirConfig.getQueryLookupUserByID() : dirConfig.getQueryLookupGroupByID();
        // The ID query gets both placeholders, {uid} and {dn}, so a configured query may use
        // either.
        dirPrincipal = ((DbDirService)m_dirService).lookupDn (type, query, new String[] { "\\{uid\\}", "\\{dn\\}" }, new String[] { uid, dn }, dn, true);    
        return dirPrincipal;
    } // lookupByDN(type, DN) function
    
    
    /**
     * Copies the page of the list that the cookie selects. Start is 1-based, and end is the
     * cookie's end when positive, otherwise start + page size capped at the list size. With no
     * cookie, or an end that works out to 0 or below, the whole list is taken. For 30 items, start
     * 11, end 0 and page size 10, the page holds indices 10..19. An end beyond the list just stops
     * at the last item, and a null list yields an empty view.
     */
    private IDirPrincipalList pageList(List<IDirPrincipal> list, IPagingCookie pagingCookie)
    { 
        IDirPrincipalList listPage = new DirPrincipalListView();

        if(list != null)
        {
                int fullcount = list.size();
                int startIndex = (pagingCookie==null) ? 0 : pagingCookie.getStart()-1;
                int endIndex = fullcount;
                if(pagingCookie!=null) {
                    endIndex = pagingCookie.getEnd()<=0 ? Math.min(startIndex + pagingCookie.getPageSize(), fullcount) : pagingCookie.getEnd();
                }             
                if (endIndex <= 0) endIndex = fullcount;

                IDirPrincipal obj;       
                Iterator<IDirPrincipal> principalIter = list.iterator();
                int counter = 0;

                while (principalIter != null && principalIter.hasNext() && counter < endIndex) {
                    obj = principalIter.next();
                    if( counter >= startIndex) {
                        listPage.add(obj);
                    }
                    ++counter;
                }
                
        }
        return listPage;
    }


}
