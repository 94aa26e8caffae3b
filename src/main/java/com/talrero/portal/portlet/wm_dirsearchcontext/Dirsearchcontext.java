/*
 * Serves a portal search portlet that finds directory users, groups or roles: it builds the
 * keyword, refine and advanced form fields and the result-column layout for the configured search
 * type, runs the search, and adds or deletes principals. Form and result metadata are cached in
 * static maps keyed by portlet, with one slot per search type (0 users, 1 groups, 2 roles); init
 * and the event callbacks empty these maps when definitions or directory configuration change. A
 * user or group search opens a DirectoryPagingIterator per selected directory and merges their
 * principals by sort key through SortEntry objects. It filters them by an optional provider
 * attribute and caches the merged list on the controller bean under a key built from the query,
 * then cuts each page from that list. Role searches go straight to the role system with a paging
 * cookie.
 */
package com.talrero.portal.portlet.wm_dirsearchcontext;

import com.zallador.g11n.text.formatter.DAOException;
import com.zallador.g11n.text.formatter.DefaultSetting;
import com.zallador.g11n.text.formatter.FormatLayout;
import com.zallador.g11n.text.formatter.FormatLayoutAttribute;
import com.zallador.g11n.text.formatter.XmlDataAccessObject;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.common.search.IActiveSearchFormStateListener;
import com.talrero.common.search.IQueryAwareSearchResultInfo;
import com.talrero.common.search.ISliceableSearchContext;
import com.talrero.common.search.form.IActiveSearchFormState;
import com.talrero.common.search.form.IDisplayFieldInfo;
import com.talrero.common.search.form.IFilterableFieldInfo;
import com.talrero.common.search.form.IRefineableFieldInfo;
import com.talrero.common.search.form.impl.RefinableFieldInfo;
import com.talrero.common.search.form.impl.RefineableFieldGroupInfo;
import com.talrero.common.search.form.impl.SearchFieldInfo;
import com.talrero.common.search.mechanics.ISearchAndFilterMechanics;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.common.search.results.IResultActionInfo;
import com.talrero.common.search.results.IResultColumnInfo;
import com.talrero.common.search.results.ISearchResultInfo;
import com.talrero.common.search.results.impl.InlineResultActionInfo;
import com.talrero.common.search.results.impl.PortalPageLinkResultColumnInfo;
import com.talrero.common.search.results.impl.ResultActionInfo;
import com.talrero.common.search.results.impl.ResultColumnInfo;
import com.talrero.common.search.results.impl.SearchResultInfo;
import com.talrero.common.search.util.SearchUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.dir.IDirPrincipalLifecycleEvent;
import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.event.dir.IDirServiceEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.portlet.wm_dirsearchcontext.resources.DirsearchcontextResources;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.PrincipalSortComparator;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.DynamicExpressionTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Portlet bean for the Directory Search Context portlet.
 * Queries the directory services for users, groups and roles matching
 * the given search criteria.  
 */
public class Dirsearchcontext extends JspPortletBean implements ISliceableSearchContext, IInitializable, IUpdateEvent.IListener, IActiveSearchFormStateListener, IDirPrincipalModifyEvent.IListener, IDirPrincipalLifecycleEvent.IListener, IQueryAwareSearchResultInfo, IDirServiceEvent.IListener
{
    private static final long serialVersionUID = -2753581311843880666L;

    /**
     * Per-instance logger named after the runtime class; the static getSortValue cannot use it and
     * creates its own.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Static caches shared by every instance, keyed weakly by portlet thing ID and wrapped for
     * synchronized access. Each Object[] value has three slots indexed by getSearchType(), so one
     * portlet can hold field arrays for users, groups and roles side by side.
     */
    private static Map<IThingID,Object[]> keywordFieldsMap       = Collections.synchronizedMap(new WeakHashMap<IThingID,Object[]>());
    private static Map<IThingID,Object[]> refinableFieldsMap     = Collections.synchronizedMap(new WeakHashMap<IThingID,Object[]>());
    private static Map<IThingID,Object[]> advancedFieldsMap      = Collections.synchronizedMap(new WeakHashMap<IThingID,Object[]>());
    /**
     * Holds the filterable-field array directly per portlet, not per search type, since the same
     * empty array serves every type.
     */
    private static Map<IThingID,IFilterableFieldInfo[]> filterableFieldsMap = Collections.synchronizedMap(new WeakHashMap<IThingID,IFilterableFieldInfo[]>());

    /**
     * Keyed by the text built in getSearchResultInfo (portlet ID followed by the add and delete
     * permission flags), so each portlet has up to four entries, each with three search-type
     * slots.
     */
    private static Map<String, Object[]> searchResultInfoMap = Collections.synchronizedMap(new WeakHashMap<String, Object[]>());

    /**
     * Controller-bean property holding the text key of the last user or group search; search
     * compares it with the new query's key to decide whether the list stored under
     * PROPERTY_CACHEOBJ can be reused.
     */
    public static final String PROPERTY_CACHEKEY              = "dirSearchCacheKey";

    /**
     * Controller-bean property holding the merged, sorted principal list of the last user or group
     * search; freshenCachedSearchResults overwrites it with an empty string, which fails the
     * ArrayList check in search.
     */
    public static final String PROPERTY_CACHEOBJ              = "sirSearchCacheObject";

    /**
     * Portlet property read by getSearchType: "role" gives 2, "group" gives 1 and any other text,
     * including the default "user", gives 0.
     */
    public static final String PROPERTY_SEARCHTYPE                 = "searchType";

    /**
     * The edit page and portlet are the targets of the result-row links, the edit column and the
     * finish URL built by doAdd.
     */
    public static final String PROPERTY_TARGETEDITPAGEID           = "targetEditPageID";
    public static final String PROPERTY_TARGETEDITPORTLETID        = "targetEditPortletID";

    /**
     * The add page and portlet are the targets of the URL built by doAdd.
     */
    public static final String PROPERTY_TARGETADDPAGEID            = "targetAddPageID";
    public static final String PROPERTY_TARGETADDPORTLETID         = "targetAddPortletID";


    private IActiveSearchFormState activeSearchFormState;
    /**
     * Per-instance map from directory service name to the localized message of the exception that
     * stopped a search from starting on that directory; filled in search and handed out by
     * getExceptions.
     */
    private Map<String, String> exceptions = new HashMap<String, String>();

   /**
    * Initializes the bean, bean should register for any events that might cause cached
    * search information to become stale
    */
    public void init(IComponentData componentData, String phase) throws InitializationException
    {
        // Empties the shared caches so field and result metadata are rebuilt lazily, then
        // registers the bean for the four event types whose callbacks keep those caches and the
        // cached results current.
        keywordFieldsMap.clear();
        refinableFieldsMap.clear();
        filterableFieldsMap.clear();
        searchResultInfoMap.clear();
        IUpdateEvent.Listeners.add(this);
        IDirPrincipalModifyEvent.Listeners.add(this);
        IDirPrincipalLifecycleEvent.Listeners.add(this);
        IDirServiceEvent.Listeners.add(this);
    }

   /**
    * Called when the portlet state management system is shutting down.
    */
    public void shutdown()
    {
        // Removes the bean from the same four listener lists that init added it to.
        IUpdateEvent.Listeners.remove(this);
        IDirPrincipalModifyEvent.Listeners.remove(this);
        IDirPrincipalLifecycleEvent.Listeners.remove(this);
        IDirServiceEvent.Listeners.remove(this);
    }

   /**
    * Callback from changes to portlet definition information
    */
    public void onEvent(IUpdateEvent event)
    {
        // Only events with action code 0 clear anything; the modified thing's entries are dropped
        // from the field caches, so the next field request for that portlet rebuilds them while
        // other portlets keep theirs.
        if (0 == event.getAction())
        {
            IThingID thingID = event.getModifiedID();
            keywordFieldsMap.remove(thingID);
            refinableFieldsMap.remove(thingID);
            filterableFieldsMap.remove(thingID);
            searchResultInfoMap.remove(thingID);
        }
    }

   /**
    * Callback from changes to directory service principals.. attributes, membership, etc.
    */
    public void onEvent(IDirPrincipalModifyEvent event)
    {
        // Any attribute or membership change can alter a result list, so the shared and
        // per-controller cached results are discarded.
        freshenCachedSearchResults();
    }

   /**
    * Callback from principal lifecycle changes such as creation and deletion
    */
    public void onEvent(IDirPrincipalLifecycleEvent event)
    {
        // Creating or deleting a principal changes which principals a search can return, so the
        // cached results are discarded in the same way.
        freshenCachedSearchResults();
    }

   /**
    * Callback for changes to directory service configuration
    */
    public void onEvent(IDirServiceEvent event)
    {
        // clear out our caches
        refinableFieldsMap.clear();
    }

   /**
    * Clear all cached lists of principals
    */
    protected void freshenCachedSearchResults()
    {
        // In isTELibrary mode nothing is cleared and the method returns at once.
        if (PortalSystem.isTELibrary())
        {
            return;
        }

        try
        {
            // The shared mechanics named wm_commonsearchresults is told to freshen its own cached
            // results first. Any exception in this block, including a failed cast, is logged as a
            // warning; if it happens before the controller-bean properties are blanked, they keep
            // their old values.
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            ISearchAndFilterMechanics mech = (ISearchAndFilterMechanics) mm.getMechanics("wm_commonsearchresults");

            mech.freshenCachedResults();
            
            // clear out the controller bean that stores cached search results
            getControllerBean().setProperty(PROPERTY_CACHEKEY, "");
            // Blanking both properties makes the next search see a key mismatch and a non-list
            // cache object, so it queries the directories again instead of reusing the old merged
            // list.
            getControllerBean().setProperty(PROPERTY_CACHEOBJ, "");
        }
        catch (Exception ex)
        {
            logger.warn(ex.getMessage(), ex);
        }
    }


    /**
     * @see com.talrero.portal.framework.portlet.beans.JspPortletBean#release()
     */
    public void release()
    {
        // Adds no behavior of its own and only delegates to the base bean.
        super.release();
    }

    /**
     * Called when search form changed
     */
    public void activeSearchFormStateChange(IActiveSearchFormState activeFormState) 
    {
        // Keeps the latest form state handed in by the search framework on this instance.
        activeSearchFormState = activeFormState;
    }

   /**
    * Returns true if the first name should be listed prior to the lastname.
    */
    protected boolean isFirstNameFirst()
    {
        // Decides name order from the user's locale: the default style of the NAME setting is
        // resolved to a style format code for this context, and only the first format layout of
        // that code is read. Any DAOException along the way yields false, so callers fall back to
        // last name first.
        iContext context = getPortletContext().getiContext();

        Vector<?> formatLayoutsAttrs = null;
        XmlDataAccessObject xDataAccObj = new XmlDataAccessObject();

        try
        {
            DefaultSetting df = xDataAccObj.getDefaultSetting("NAME");

            String styleFormatCode = xDataAccObj.getStyleFormatCode(df.getDefaultStyle(), context);
            
            Vector<?> styleFormatLayouts = xDataAccObj.getFormatLayouts(styleFormatCode);

            FormatLayout formatLayout = (FormatLayout) styleFormatLayouts.get(0);

            formatLayoutsAttrs = formatLayout.getFormatLayoutAttributes();
        }
        catch (DAOException dbBad)
        {
            return false;
        }


        // Positions start at -1, so a missing attribute compares lowest. For example, FIRSTNAME at
        // 1 and LASTNAME at 2 gives true, FIRSTNAME at 2 and LASTNAME at 1 gives false, and a
        // layout with only LASTNAME gives true because -1 is below its position.
        int posFirst = -1;
        int posLast = -1;

        Iterator<?> it = formatLayoutsAttrs.iterator();

        FormatLayoutAttribute flAttr = null;

        while (it.hasNext())
        {
            flAttr = (FormatLayoutAttribute) it.next();

            if ("FIRSTNAME".equalsIgnoreCase(flAttr.getAttributeCode()))
            {
                posFirst = flAttr.getPosition();
            }
            if ("LASTNAME".equalsIgnoreCase(flAttr.getAttributeCode()))
            {
                posLast = flAttr.getPosition();
            }
        }
        
        // Equal positions, including both attributes missing (-1 and -1), give false.
        if (posFirst < posLast)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the meta names of fields that the user can enter simple search text for.  The
     * list is based on the search type and the name format of the user's locale.
     * 
     * @return the fields that the user can enter simple search text for.
     */
    public IDisplayFieldInfo[] getKeywordFields()
        throws PortalException
    {

        // The three-slot array for this portlet is created and stored before it is filled, so
        // later calls reuse the same array and only build a slot that is still null.
        Object[] searchTypes = keywordFieldsMap.get(getPortletThingID());

        if (searchTypes == null)
        {
            searchTypes = new Object[3];
            keywordFieldsMap.put(getPortletThingID(), searchTypes);
        }

        IDisplayFieldInfo[] keywordFields = (IDisplayFieldInfo[]) searchTypes[getSearchType()];

        if (keywordFields == null) 
        {
            Class<? extends ResourceBundle> resourceBundleClass = getPortletInfo().getResourceBundleClass();

            List<IDisplayFieldInfo> keywordFieldList = new ArrayList<IDisplayFieldInfo>();

            int searchType = getSearchType();

            // Users get first and last name in the order chosen by isFirstNameFirst, then email
            // and user ID; groups and roles get their own fixed fields. Once built, the slot is
            // reused for this portlet and search type until a cache-clearing event or init empties
            // the map.
            switch (searchType)
            {
                case 0:
                {                    
                    if (isFirstNameFirst())
                    {
                        keywordFieldList.add(new SearchFieldInfo("firstName", resourceBundleClass));
                        keywordFieldList.add(new SearchFieldInfo("lastName", resourceBundleClass));
                    }
                    else
                    {                    
                        keywordFieldList.add(new SearchFieldInfo("lastName", resourceBundleClass));
                        keywordFieldList.add(new SearchFieldInfo("firstName", resourceBundleClass));
                    }
                    keywordFieldList.add(new SearchFieldInfo("email", resourceBundleClass));
                    keywordFieldList.add(new SearchFieldInfo("user", resourceBundleClass));
                    break;
                }
                case 1:
                {
                    keywordFieldList.add(new SearchFieldInfo("groupName", resourceBundleClass));
                    keywordFieldList.add(new SearchFieldInfo("group", resourceBundleClass));
                    keywordFieldList.add(new SearchFieldInfo("email", resourceBundleClass));
                    break;
                }
                case 2:
                {
                    keywordFieldList.add(new SearchFieldInfo("roleName", resourceBundleClass));
                    keywordFieldList.add(new SearchFieldInfo("role", resourceBundleClass));
                    break;
                }
                default:
                    break;
            }
            
            // The finished array is written into the slot for the current search type, so the next
            // call returns it without rebuilding.
            keywordFields = keywordFieldList.toArray(new IDisplayFieldInfo[keywordFieldList.size()]);

            searchTypes[getSearchType()] = keywordFields;
        }
        
        return keywordFields;
    }
    
    /**
     * Returns the sets of fields that the user can select to refine their search.
     * For users and groups this is the list of directory services.
     *  
     * @return the sets of fields that the user can select to refine their search.
     */
    public IRefineableFieldInfo[] getRefineableFields()
        throws PortalException
    {

        // Unlike getKeywordFields, this method rebuilds the array on every call and writes it back
        // into this portlet's slot for the search type, so the directory list always reflects the
        // current directory services.
        Object[] searchTypes = refinableFieldsMap.get(getPortletThingID());
        if (searchTypes == null)
        {
            searchTypes = new Object[3];
            refinableFieldsMap.put(getPortletThingID(), searchTypes);
        }

        int searchType = getSearchType();

        Class<? extends ResourceBundle> resourceBundleClass = getPortletInfo().getResourceBundleClass();

        IRefineableFieldInfo[] refineFields = (IRefineableFieldInfo[]) searchTypes[getSearchType()];

        List<IRefineableFieldInfo> refineFieldList = new ArrayList<IRefineableFieldInfo>();
        
        // Users and groups share one block (case 0 falls through to case 1) that adds a single
        // directory-service select including the "any" option; roles match no case and get an
        // empty array.
        switch (searchType)
        {
            case 0:
            case 1:
            {
                // list of directory services
                Map<String, String> propEditorParams = getDirectorySelectParamMap();
            
                refineFieldList.add(new RefinableFieldInfo("directoryservice", resourceBundleClass, "select", propEditorParams));
            }
        }

        refineFields = refineFieldList.toArray(new IRefineableFieldInfo[refineFieldList.size()]);

        searchTypes[getSearchType()] = refineFields;
        
        return refineFields;
    }

    /**
     * Returns the set of advanced refineable fields that the user can select to refine 
     * their search, grouped into core fields and attribute fields based on the
     * search type.
     *  
     * @return the sets of fields that the user can select to refine their search.
     */
    public IRefineableFieldInfo[] getAdvancedRefineableFields()
        throws PortalException
    {
        // Like getRefineableFields, the grouped fields are rebuilt on every call and written back
        // into the slot for the search type.
        Object[] searchTypes = advancedFieldsMap.get(getPortletThingID());

        if (searchTypes == null)
        {
            searchTypes = new Object[3];
            advancedFieldsMap.put(getPortletThingID(), searchTypes);
        }

        int searchType = getSearchType();

        Class<? extends ResourceBundle> resourceBundleClass = getPortletInfo().getResourceBundleClass();

        IRefineableFieldInfo[] advancedFields = (IRefineableFieldInfo[]) searchTypes[getSearchType()];

        List<IRefineableFieldInfo> refineFieldList = new ArrayList<IRefineableFieldInfo>();

        switch (searchType)
        {
            case 0:
            {   
                // Each group and child carries a form-grid row and column. For users, the core
                // group sits at row 1 and the attribute group at row 2. Inside the core group, the
                // two name fields fill column 1 rows 1 and 2, user ID and email fill column 2 rows
                // 1 and 2, and the directory select takes row 3 column 1.
                RefineableFieldGroupInfo coreGroup = new RefineableFieldGroupInfo("core.group",resourceBundleClass, 
                                                             "label", Collections.emptyMap(),
                                                             1,    // row 
                                                             1);   // col 
                IRefineableFieldInfo[] coreChildren = new IRefineableFieldInfo[5];

                // The field at row 1 follows the locale's name order, the same rule used for the
                // keyword fields and result columns.
                if (isFirstNameFirst())
                {
                    coreChildren[0] = new RefinableFieldInfo("firstName", resourceBundleClass, "text", new HashMap(),
                                            1,    // row
                                            1);   // col 
                    coreChildren[1] = new RefinableFieldInfo("lastName", resourceBundleClass, "text", new HashMap(),
                                            2,    // row
                                            1);   // col
                }
                else
                {                
                    coreChildren[0] = new RefinableFieldInfo("lastName", resourceBundleClass, "text", new HashMap(),
                                            1,    // row
                                            1);   // col
                    coreChildren[1] = new RefinableFieldInfo("firstName", resourceBundleClass, "text", new HashMap(),
                                            2,    // row
                                            1);   // col
                }
                coreChildren[2] = new RefinableFieldInfo("user", resourceBundleClass, "text", new HashMap(),
                                      1,    // row
                                      2);   // col
                coreChildren[3] = new RefinableFieldInfo("email", resourceBundleClass, "text", new HashMap(),
                                      2,    // row
                                      2);   // col
                
                // list of directory services
                Map<String, String> dirEditorParams = getDirectorySelectParamMap();
                
                coreChildren[4] = new RefinableFieldInfo("directoryservice", resourceBundleClass, "select", dirEditorParams,
                                       3,    // row
                                       1);   // col
    
                coreGroup.setChildRefineFields(coreChildren);

                RefineableFieldGroupInfo attribGroup = new RefineableFieldGroupInfo("attrib.group",resourceBundleClass, 
                                                               "label", Collections.emptyMap(),
                                                               2,    // row
                                                               1);   // col
                IRefineableFieldInfo[] attribChildren = new IRefineableFieldInfo[2];

                // Attribute choices come from the providers for principal type 0. The chosen
                // "provider:attribute" value and the typed attrib.value text are read back by
                // search from refine queries with these same field names.
                Map<String, String> attribEditorParams = getAttribProviderSelectParamMap(0);

                attribChildren[0] = new RefinableFieldInfo("attrib.provider", resourceBundleClass, "select-categorized", attribEditorParams,
                                        1,    // row
                                        1);   // col
                attribChildren[1] = new RefinableFieldInfo("attrib.value", resourceBundleClass, "text", new HashMap(),
                                        1,    // row
                                        2);   // col
                
                attribGroup.setChildRefineFields(attribChildren);

                refineFieldList.add(coreGroup);
                refineFieldList.add(attribGroup);

                break;
            }
            case 1:
            {                                
                // Groups use a 2×2 core grid: group name and group ID in column 1, email and the
                // directory select in column 2, with the same attribute group below for principal
                // type 1.
                RefineableFieldGroupInfo groupCoreGroup = new RefineableFieldGroupInfo("core.group",resourceBundleClass, 
                                                                  "label", Collections.emptyMap(),
                                                                  1,    // row
                                                                  1);   // col
                IRefineableFieldInfo[] groupCoreChildren = new IRefineableFieldInfo[4];
                
                groupCoreChildren[0] = new RefinableFieldInfo("groupName", resourceBundleClass, "text", new HashMap(),
                                            1,    // row
                                            1);   // col
                groupCoreChildren[1] = new RefinableFieldInfo("group", resourceBundleClass, "text", new HashMap(),
                                            2,    // row
                                            1);   // col
                groupCoreChildren[2] = new RefinableFieldInfo("email", resourceBundleClass, "text", new HashMap(),
                                            1,    // row
                                            2);   // col

                // list of directory services
                Map<String, String> groupDirEditorParams = getDirectorySelectParamMap();
                
                groupCoreChildren[3] = new RefinableFieldInfo("directoryservice", resourceBundleClass, "select", groupDirEditorParams,
                                           2,    // row
                                           2);   // col
    
                groupCoreGroup.setChildRefineFields(groupCoreChildren);

                RefineableFieldGroupInfo groupAttribGroup = new RefineableFieldGroupInfo("attrib.group",resourceBundleClass, 
                                                                 "label", Collections.emptyMap(),
                                                                 2,    // row
                                                                 1);   // col
                IRefineableFieldInfo[] groupAttribChildren = new IRefineableFieldInfo[2];

                Map<String, String> groupAttribEditorParams = getAttribProviderSelectParamMap(1);

                groupAttribChildren[0] = new RefinableFieldInfo("attrib.provider", resourceBundleClass, "select-categorized", groupAttribEditorParams,
                                             1,    // row
                                             1);   // col
                groupAttribChildren[1] = new RefinableFieldInfo("attrib.value", resourceBundleClass, "text", new HashMap(),
                                             1,    // row
                                             2);   // col
                
                groupAttribGroup.setChildRefineFields(groupAttribChildren);
                
                refineFieldList.add(groupCoreGroup);
                refineFieldList.add(groupAttribGroup);

                break;
            }
            case 2:
            {                                
                // Roles get only name and ID text fields and no directory select, because role
                // searches go to the role system rather than to directory services; attribute
                // choices use principal type 2.
                RefineableFieldGroupInfo roleCoreGroup = new RefineableFieldGroupInfo("core.group",resourceBundleClass, 
                                                                "label", Collections.emptyMap(),
                                                                1,    // row
                                                                1);   // col
                IRefineableFieldInfo[] roleCoreChildren = new IRefineableFieldInfo[2];
                
                roleCoreChildren[0] = new RefinableFieldInfo("roleName", resourceBundleClass, "text", new HashMap(),
                                          1,    // row
                                          1);   // col
                roleCoreChildren[1] = new RefinableFieldInfo("role", resourceBundleClass, "text", new HashMap(),
                                          1,    // row
                                          2);   // col
    
                roleCoreGroup.setChildRefineFields(roleCoreChildren);
                
                RefineableFieldGroupInfo roleAttribGroup = new RefineableFieldGroupInfo("attrib.group",resourceBundleClass, 
                                                                 "label", Collections.emptyMap(),
                                                                 2,    // row
                                                                 1);   // col
                IRefineableFieldInfo[] roleAttribChildren = new IRefineableFieldInfo[2];

                Map<String, String> roleAttribEditorParams = getAttribProviderSelectParamMap(2);

                roleAttribChildren[0] = new RefinableFieldInfo("attrib.provider", resourceBundleClass, "select-categorized", roleAttribEditorParams,
                                            1,    // row
                                            1);   // col
                roleAttribChildren[1] = new RefinableFieldInfo("attrib.value", resourceBundleClass, "text", new HashMap(),
                                            1,    // row
                                            2);   // col
                
                roleAttribGroup.setChildRefineFields(roleAttribChildren);

                refineFieldList.add(roleCoreGroup);
                refineFieldList.add(roleAttribGroup);

                break;
            }
            default:
                break;
        }
        
        advancedFields = refineFieldList.toArray(new IRefineableFieldInfo[refineFieldList.size()]);
        searchTypes[getSearchType()] = advancedFields;

        return advancedFields;
    }

    /**
     * Returns all the fields that the user can filter the search results by.  This
     * search has no filterable fields, so an empty array is returned.
     * 
     * @return all the fields that the user can filter their search results by.
     */
    public IFilterableFieldInfo[] getFilterableFields()
        throws PortalException
    {

        // A zero-length array is created once per portlet and then returned on every call,
        // whatever the search type.
        IFilterableFieldInfo[] filterableFields = filterableFieldsMap.get(getPortletThingID());

        if (filterableFields == null)
        {
            filterableFields = new IFilterableFieldInfo[0];
            filterableFieldsMap.put(getPortletThingID(), filterableFields);
        }

        return filterableFields;
    }

    /**
     * Return the number as an integer.
     */
    protected int getAsInt(Object o, int defaultValue)
        throws PortalException
    {
        // Integers are returned as they are and non-empty strings are parsed. Null, empty strings,
        // text that does not parse and any other type give defaultValue; for example "20" gives 20
        // and "abc" gives the default.
        if (o instanceof Integer)
        {
            Integer i = (Integer) o;
            return i.intValue();
        }

        if (o instanceof String)
        {
            String s = (String) o;

            if (s.length() > 0)
            {
                try
                {
                    return Integer.parseInt(s);
                }
                catch (Exception e)
                {
                    return defaultValue;
                }
            }
        }

        return defaultValue;
    }

    /**
     * Gets an object as string; when it's null or an empty string, then return
     * the default value as string.
     */
    protected String getAsString(Object o, String defaultValue)
        throws PortalException
    {
        // Any non-null object is accepted through its toString, so a StringBuffer or Integer works
        // as well as a String; null or an empty result gives defaultValue.
        if (o != null)
        {
            String s = o.toString();
            if (s.length() > 0)
            {
                return s;
            }
        }

        return defaultValue;
    }

    /**
     * 
     * @see com.talrero.common.search.ISearchContext#search(com.talrero.common.search.query.ISearchQuery)
     */
    public Collection<?> search(ISearchQuery searchQuery)
        throws PortalException
    {            
        // Delegates with an empty paging map, so start 1, page size 10, sort {uid} and ascending
        // order apply.
        return search(searchQuery, new HashMap());
    }
    
    /**
     * 
     * @see com.talrero.common.search.ISliceableSearchContext#search(com.talrero.common.search.query.ISearchQuery, java.util.Map)
     */
    public Collection<?> search(ISearchQuery searchQuery, Map<String, ?> pagingParams)
        throws PortalException
    {
        // The paging map supplies start, pageSize, sort and order, each with a default. Any order
        // text other than "descending" sorts ascending. maxResults is also written to the
        // controller bean as a string.
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        
        int maxResults = searchQuery.getMaxResults();

        getControllerBean().setProperty("maxResults", String.valueOf(maxResults));

        String sortExpression = getAsString(pagingParams.get("sort"), "{uid}");
        String sortOrder = getAsString(pagingParams.get("order"), "ascending");
        
        boolean sortAscending = true;
        if (sortOrder.equals("descending"))
        {
            sortAscending = false;
        }
        
        // Role searches skip the merge and cache below. The role system's cookie takes the paging
        // values and the keyword query, and lookupRoles returns the page directly, limited by
        // maxResults.
        if (getSearchType() == 2)
        {
            // search roles
            IRoleSystem roleSystem = PortalSystem.getComponentProvider(IDirSystem.class).getRoleSystem();
            
            IPagingCookie pagingCookie = roleSystem.createRoleCookie(getPortletContext());
            
            pagingCookie.setStart(getAsInt(pagingParams.get("start"), 1));
            pagingCookie.setPageSize(getAsInt(pagingParams.get("pageSize"), 10));
            pagingCookie.setSort(sortExpression);
            pagingCookie.setOrder(sortOrder);
            pagingCookie.setQueryString(searchQuery.getKeywordQuery());
            
            return PortalSystem.getComponentProvider(IDirSystem.class).getRoleSystem().lookupRoles(pagingCookie, maxResults);
        }
        else
        {
            // search users and groups

            String selectedDirSvc = null;
            // These hold the refine values that steer the directory choice and the attribute
            // filter; they stay null or empty when the query has no such refine.
            String attribProvider = null;
            List<Pattern> attribValuePatternList = new ArrayList<Pattern>();
            StringBuffer cacheKey = new StringBuffer();
            
            IDirServiceBizPolicy bizPolicy = (IDirServiceBizPolicy) bpm.getBizPolicy("directoryservice");

            // The cache key joins, without separators, the keyword query, each refine field name
            // and value in order, maxResults, the OR flag, the sort expression and the order. For
            // example, keyword "smith", refine directoryservice=*, 100 results, OR false, {uid}
            // and ascending give "smithdirectoryservice*100false{uid}ascending".
            cacheKey.append(searchQuery.getKeywordQuery());

            IQueryRefine[] refine = searchQuery.getRefineQueries();

            if (refine != null)
            {
                for (int i = 0; i < refine.length; i++)
                {
                    cacheKey.append(refine[i].getFieldName()).append(refine[i].getValue());
                    
                    // Three refine fields are read: the directory choice, the provider:attribute
                    // choice and the attribute text. A later directory or provider refine
                    // overwrites an earlier one, while every attribute text becomes its own
                    // pattern.
                    if ("directoryservice".equals(refine[i].getFieldName()))
                    {
                        selectedDirSvc = refine[i].getValue();
                    }
                    else if ("attrib.provider".equals(refine[i].getFieldName()))
                    {
                        attribProvider = refine[i].getValue();
                    }
                    else if ("attrib.value".equals(refine[i].getFieldName()))
                    {
                        String attribValue = refine[i].getValue();
                        if (attribValue != null)
                        {
                            // The text is lowercased and quoted so regex characters typed by the
                            // user match literally, then wrapped in .* so it matches anywhere. For
                            // example, "Sales" yields a pattern that matches "north sales team"
                            // once filterPrincipalByAttribute lowercases the attribute value.
                            Pattern pattern = Pattern.compile(".*" + Pattern.quote(attribValue.toLowerCase()) + ".*");
                            attribValuePatternList.add(pattern);
                        }
                    }
                }
            }

            cacheKey.append(searchQuery.getMaxResults());
            cacheKey.append(searchQuery.useOrCondition());
            cacheKey.append(sortExpression);
            cacheKey.append(sortOrder);

            IThingIDList directories = getDirectoryServices();
            ArrayList<IThingID> selectedDirectories = new ArrayList<IThingID>();
            
            // Directories are selected only when a non-empty directory refine value was given: "*"
            // selects every directory service, and any other value selects the one whose thing ID
            // string equals it. Without such a value the selection stays empty, and a rebuilt list
            // holds no principals.
            if (directories != null && directories.size() > 0 && 
                    ( !StringTools.isEmpty(selectedDirSvc) || (selectedDirSvc != null && selectedDirSvc.compareTo("*") == 0)) )
            {
                for(int ix = 0; ix < directories.size(); ix++)
                {
                    IThingID dirSvcThingID = directories.getThingID(ix);
                    if (selectedDirSvc.compareTo(dirSvcThingID.toString()) == 0 || selectedDirSvc.compareTo("*") == 0) 
                    {
                        selectedDirectories.add(dirSvcThingID);
                    }
                }
            }

            // A missing or malformed provider selection leaves papURI or attribName null, which
            // turns attribute filtering off for every principal.
            IURI papURI = getPapUriFromString(attribProvider);
            String attribName = getAttribNameFromString(attribProvider);

            ArrayList<IDirPrincipal> aggregatedList = null;
            
            // The previous result is reused only when the stored key's text equals the new key and
            // the stored object is an ArrayList; otherwise the selected directories are queried
            // again.
            Object cachedKey = getControllerBean().getProperty(PROPERTY_CACHEKEY);

            // search cached results
            if (cachedKey != null && cacheKey.toString().equals(cachedKey.toString()) )
            {
                Object cacheObj = getControllerBean().getProperty(PROPERTY_CACHEOBJ);
                if (cacheObj != null && (cacheObj instanceof ArrayList))
                {
                    ArrayList<IDirPrincipal> o = (ArrayList<IDirPrincipal>) cacheObj;
                    aggregatedList = o;
                }
            }

            if (aggregatedList == null)
            {
                // cache the new aggregated list of principals
                aggregatedList = new ArrayList<IDirPrincipal>();
            
                // Each selected directory gets its own iterator, primed with next() so its first
                // principal is ready. A directory that fails here is logged, recorded in
                // exceptions under its name and left out, and the remaining directories continue.
                ArrayList<Object> dirIteratorsList = new ArrayList<Object>(selectedDirectories.size());
                
                Iterator<IThingID> selectedDirSvcIter = selectedDirectories.iterator();
                
                while(selectedDirSvcIter != null && selectedDirSvcIter.hasNext()) 
                {
                    IThingID dirSvcID = selectedDirSvcIter.next();
                    try
                    {
                        DirectoryPagingIterator dirPageIter = new DirectoryPagingIterator(dirSvcID, searchQuery);
                        dirPageIter.next(); // prime the pump
                        dirIteratorsList.add(dirPageIter);
                    }
                    catch (Exception ex)
                    {
                        // could not start the search on a particular dir svc
                        // log and continue on to the next one
                        String s = PortalSystem.localizeMessage(DirsearchcontextResources.class, "POP.012.0005.wm_dirsearchcontext",
                                new String[] { dirSvcID.toString(), ex.toString() }, false);
                        logger.warn(s);
                        // remember the failure per directory service so it can be shown to the user
                        IThing thing = dirSvcID.getThing();
                        exceptions.put(thing.getName(), ex.getLocalizedMessage());
                    }
                }
                
                boolean endOfPrincipals = false;
                ArrayList<SortEntry> currentPrincipals = new ArrayList<SortEntry>();
                
                //Fetch the current principal from each directory and sort them
                Iterator<Object> dirListIter = dirIteratorsList.iterator();
                // Seeds the merge with each iterator's first principal, keyed by getSortValue;
                // directories that returned no principal add no entry.
                while(dirListIter != null && dirListIter.hasNext())
                {
                    DirectoryPagingIterator dirPageIter = (DirectoryPagingIterator)dirListIter.next();
                    if (dirPageIter != null)                    {
                        // only save the paging result if the principal is found for that directory service
                        IDirPrincipal dirPrincipal = dirPageIter.getPrincipal();
                        if (dirPrincipal != null)
                        {
                            String sortValue = getSortValue(dirPrincipal, sortExpression);
                            SortEntry entry = new SortEntry(sortValue, dirPageIter);
                            currentPrincipals.add(entry);
                        }
                    }
                }
                
                int resultsCount = 0;
                // This is a k-way merge: the entries are sorted by key, the first is taken, its
                // principal is kept if it passes the attribute filter, and its iterator is
                // advanced and re-entered with the next key. The loop stops once maxResults
                // principals are kept or every iterator is exhausted. For example, A (adams, cole)
                // and B (baker) ascending yield adams, baker, cole. A maxResults of zero or less
                // keeps nothing.
                while(resultsCount < maxResults && !endOfPrincipals)
                {
                    if (currentPrincipals.size() > 0)
                    {
                        //Sort the sort entries
                        Collections.sort(currentPrincipals, new PrincipalSortComparator("Key",sortAscending));
                        
                        //Get the first entry out of the sorted list
                        SortEntry sortEntry = currentPrincipals.get(0);
                        DirectoryPagingIterator dirPageIter = sortEntry.getDirectoryIterator();
                        // Removing the taken entry before its iterator is re-added keeps at most
                        // one entry per directory in the list.
                        currentPrincipals.remove(0);
                        
                        IDirPrincipal dirPrincipal = dirPageIter.getPrincipal();
                        if (dirPrincipal != null)
                        {
                            boolean bInclude = filterPrincipalByAttribute(dirPrincipal, papURI, attribName, attribValuePatternList);
    
                            if (bInclude)
                            {
                                aggregatedList.add(dirPrincipal);
                                if (++resultsCount >= maxResults)
                                {
                                    //Reached max results limit
                                    break;
                                }    
                            }
    
                            //Do we have anymore data in the dirPrincipal Iterator
                            dirPageIter.next();
                            // The iterator is advanced whether or not the principal passed the
                            // filter, so filtered-out principals still move their directory
                            // forward and cannot stall the loop.
                            IDirPrincipal nextPrincipal = dirPageIter.getPrincipal();
                            
                            if (nextPrincipal != null)
                            {
                                String nextKey = getSortValue(nextPrincipal, sortExpression);
                                SortEntry nextSortEntry = new SortEntry(nextKey, dirPageIter);
                                currentPrincipals.add(nextSortEntry);    
                            }    
                        }
                    }
                    else
                    {
                        //All principal exhausted
                        endOfPrincipals = true;   //To exit the loop.
                    }
                }
                
                // Sort the complete aggregate list by the requested sort expression and order.
                Collections.sort(aggregatedList, new PrincipalSortComparator(sortExpression, sortAscending));
            }


            // save the new aggregated list along with the paging information
            getControllerBean().setProperty(PROPERTY_CACHEKEY, cacheKey);
            // The key and list are written back even on a cache hit, so the controller bean always
            // holds the list this page was cut from until freshenCachedSearchResults blanks them.
            getControllerBean().setProperty(PROPERTY_CACHEOBJ, aggregatedList);
            
            // setup the paging cookie for the retrived aggregate list of principals
            IPagingCookie listPagingCookie = bizPolicy.getPagingCookie(getPortletContext(), getPortletThingID(), "aggregateddirsearch");

            // The cookie reports the full merged size as the total, while only the requested
            // window of principals goes into the view. Start is 1-based and end is inclusive:
            // start 11 with page size 10 gives end 20, and with 25 principals the view gets the
            // 11th through the 20th.
            int start = getAsInt(pagingParams.get("start"), 1);
            int pageSize = getAsInt(pagingParams.get("pageSize"), 10);
            int end = start + pageSize - 1;
            int listSize = aggregatedList.size();
     
            listPagingCookie.setStart(start);
            listPagingCookie.setPageSize(pageSize);
            listPagingCookie.setSort(sortExpression);
            listPagingCookie.setOrder(sortOrder);
            listPagingCookie.setTotal(listSize);
    
            start = Math.min(start, listSize-1);
            end = Math.min(end, listSize);
            
            DirPrincipalListView view = new DirPrincipalListView();
            
            Iterator<IDirPrincipal> iter = aggregatedList.iterator();
            
            // counter is the 1-based position in the merged list, and iteration stops once it
            // passes end, so principals after the window are never visited.
            int counter = 1;
            while (iter != null && iter.hasNext() && counter <= end)
            {
                IDirPrincipal obj = iter.next();
                if (counter >= start)
                {
                    view.add(obj);
                }
                counter++;
            }
    
            view.setCookie(listPagingCookie);
    
            return view;
        }
    }

    
    /**
     * Returns information about the contents of the search results including
     * how to ensure the current available set of functions for those results
     * and information about the columns in those results.
     * 
     * @return Information about the contents of the search results.
     */
    public ISearchResultInfo getSearchResultInfo()
        throws PortalException
    {
        // Without a query, both permissions stay false, so the result has no delete action and no
        // selectable rows.
        return getSearchResultInfo(null);
    }

   /**
    * Returns information about the search results, taking into account whether
    * the user may add or delete principals for the given query.
    */
    public ISearchResultInfo getSearchResultInfo(ISearchQuery searchQuery)
        throws PortalException
    {
        boolean canAddPrincipals = false;
        boolean canDeletePrincipals = false;

        // Permissions are checked for the current user only when a query is given; they feed both
        // the cache key and the delete action.
        if (searchQuery != null)
        {
            // load the search context - is the user allowed to add or delete given the query
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IThingID userID = getPortletContext().getUserID();

            if (getSearchType() == 2)
            {
                // For roles, permission comes from whether the user may add a child of type
                // wm_xt_role to the role folder, and the same answer is used for deleting.
                IThingID roleFolderID =  (IThingID) PortalSystem.getPortalSystem().acquireURI("role.provider.roles");
                IContainerMechanics roleFolderMech = (IContainerMechanics) mm.getMechanics(roleFolderID);
                IXTypeService service = roleFolderID.getMetaContext().getXTypeService();
                int xtypeID = service.getXTypeID("wm_xt_role");
                
                canAddPrincipals = roleFolderMech.canAddChild(roleFolderID, userID, xtypeID);
                canDeletePrincipals = canAddPrincipals;
            }
            else
            {
                // Users and groups check the directory named by the first directoryservice refine;
                // a value that does not name a listed directory service falls back as
                // getDirServiceID describes.
                String dirSvc = null;
                
                IQueryRefine[] refine = searchQuery.getRefineQueries();
                if (refine != null)
                {
                    for(int i = 0; i < refine.length; i++)
                    {
                        if ("directoryservice".equals(refine[i].getFieldName()))
                        {
                            dirSvc = refine[i].getValue();
                            break;
                        }
                    }
                }
                
                IThingID dirSvcID = getDirServiceID(dirSvc);
        
                IDirServiceMechanics dirSvcMechanics = (IDirServiceMechanics) mm.getMechanics(dirSvcID);
        
                canAddPrincipals = dirSvcMechanics.canCreatePrincipal(userID, dirSvcID, null);
                canDeletePrincipals = dirSvcMechanics.canDeletePrincipalInDirService(userID, dirSvcID);
            }
        }
        
        // For example, a portlet where adding is allowed but deleting is not produces its ID text
        // followed by "truefalse", so each permission combination caches its own result info.
        StringBuffer cacheKeyBuffer = new StringBuffer();
        cacheKeyBuffer.append(getPortletThingID());
        cacheKeyBuffer.append(canAddPrincipals);
        cacheKeyBuffer.append(canDeletePrincipals);

        String cacheKey = cacheKeyBuffer.toString();

        // As with the field caches, the three-slot array is stored before it is filled and only a
        // null slot is built.
        Object[] searchTypes = searchResultInfoMap.get(cacheKey);
        if (searchTypes == null)
        {
            searchTypes = new Object[3];
            searchResultInfoMap.put(cacheKey, searchTypes);
        }

        ISearchResultInfo searchResultInfo = (ISearchResultInfo) searchTypes[getSearchType()];
        if (searchResultInfo == null) 
        {
            Class<? extends ResourceBundle> resourceBundleClass = getPortletInfo().getResourceBundleClass();

            List<IResultActionInfo> functionbarList = new ArrayList<IResultActionInfo>();
            
            // An add action is placed for each search type regardless of canAddPrincipals, whose
            // value only changes the cache key; the inline delete action appears only when
            // canDeletePrincipals is true.
            if (getSearchType() == 0)
            {
                functionbarList.add(new ResultActionInfo("addUser", resourceBundleClass, (String) null, "doAdd"));
            }
            else if (getSearchType() == 1)
            {
                functionbarList.add(new ResultActionInfo("addGroup", resourceBundleClass, (String) null, "doAdd"));
            }
            else if (getSearchType() == 2)
            {
                functionbarList.add(new ResultActionInfo("addRole", resourceBundleClass, (String) null, "doAdd"));
            }    

            if (canDeletePrincipals)
            {
                functionbarList.add(new InlineResultActionInfo("delete", resourceBundleClass, "deleteConfirm", true));
            }
            
            IResultActionInfo[] functionbarActions = functionbarList.toArray(new IResultActionInfo[functionbarList.size()]);

            // result columns
            List<IResultColumnInfo> resultColumnList = new ArrayList<IResultColumnInfo>();
            
            // Name-like columns become anchors to the edit page through getTextLinkValue, carrying
            // the {directoryURI} macro (or {uri} for roles). Widths: for users, uid takes 20%, the
            // two name columns take 25% and 20% when first name is first or 20% each otherwise,
            // and email and directory take 20% each. Groups have four columns at 25% each, and
            // roles one column at 95%; the 5% edit column follows in every case.
            switch (getSearchType()) 
            {
                case 0:
                {
                    resultColumnList.add(new ResultColumnInfo("uid", "{uid}", getTextLinkValue("principalURI", "{directoryURI}", "{uid}"),   "20%", resourceBundleClass));
                    if (isFirstNameFirst())
                    {
                        resultColumnList.add(new ResultColumnInfo("firstName","{firstName}",getTextLinkValue("principalURI", "{directoryURI}", "{firstName}"), "25%", resourceBundleClass));
                        resultColumnList.add(new ResultColumnInfo("lastName", "{lastName}",      getTextLinkValue("principalURI", "{directoryURI}", "{lastName}"),  "20%", resourceBundleClass));
                    }
                    else
                    {
                        resultColumnList.add(new ResultColumnInfo("lastName", "{lastName}",      getTextLinkValue("principalURI", "{directoryURI}", "{lastName}"),  "20%", resourceBundleClass));
                        resultColumnList.add(new ResultColumnInfo("firstName","{firstName}",getTextLinkValue("principalURI", "{directoryURI}", "{firstName}"), "20%", resourceBundleClass));
                    }
                    resultColumnList.add(new ResultColumnInfo("email","{email}", "{email}","20%", resourceBundleClass));
                    resultColumnList.add(new ResultColumnInfo("directory", "{directoryServiceName}", "{directoryServiceName}", "20%", resourceBundleClass));                    
                    break;
                }
                case 1:
                {
                    resultColumnList.add(new ResultColumnInfo("groupname", "{name}",        getTextLinkValue("principalURI", "{directoryURI}", "{groupname}"), "25%", resourceBundleClass));
                    resultColumnList.add(new ResultColumnInfo("groupid",   "{uid}",                                                                     "{uid}",  "25%", resourceBundleClass));
                    resultColumnList.add(new ResultColumnInfo("email",     "{email}",                                                                   "{email}","25%", resourceBundleClass));
                    resultColumnList.add(new ResultColumnInfo("directory", "{directoryServiceName}",                                                    "{directoryServiceName}", "25%", resourceBundleClass));
                    break;
                }
                case 2:
                {
                    resultColumnList.add(new ResultColumnInfo("rolename", "{name}",        getTextLinkValue("principalURI", "{uri}", "{name}"),   "95%", resourceBundleClass));
                    break;
                }
                default:
                    break;
            }

            // Every search type ends with an icon column linking to the edit page and portlet with
            // the {uri} macro as principalURI; building it calls toString on the edit portlet ID,
            // so that property must be set.
            PortalPageLinkResultColumnInfo portalPageLinkResultColumnInfo = new PortalPageLinkResultColumnInfo("edit",   "5%", resourceBundleClass,
                                                                    "images/Icon_Edit.gif",
                                                                    getTargetEditPageID(),
                                                                    getTargetEditPortletID().toString(),
                                                                    "principalURI", "{uri}");
            portalPageLinkResultColumnInfo.setCanWrap(false);
            resultColumnList.add(portalPageLinkResultColumnInfo);

            IResultColumnInfo[] resultColumnInfos = resultColumnList.toArray(new IResultColumnInfo[resultColumnList.size()]);
            
            // Rows can be selected only when deletion is allowed, and each row's ID comes from the
            // {shortID} expression.
            boolean rowsAreSelectable = canDeletePrincipals;
            String rowIdExpression = "{shortID}";

            searchResultInfo = new SearchResultInfo(functionbarActions, rowsAreSelectable, rowIdExpression, resultColumnInfos);
            
            // Stored in the slot for the search type, so later calls with the same portlet and
            // permissions reuse it.
            searchTypes[getSearchType()] = searchResultInfo;
        }

        return searchResultInfo;
    }


   /**
    * Sets the type of search: "user", "group" or "role".
    */
    public void setSearchType(String value)
    {
        // The text is stored as given; getSearchType interprets it on every read.
        setProperty(PROPERTY_SEARCHTYPE, value);
    }

   /**
    * What type of search (0 = users, 1 = groups, 2 = roles)
    */
    public int getSearchType()
        throws PortalException
    {
        // Only the exact strings "role" and "group" pick roles or groups; anything else, including
        // a missing property, means users.
        String typeName = getPropertyAsString(PROPERTY_SEARCHTYPE, "user");

        if ("role".equals(typeName))
        {
            return 2;
        }

        // distinguish between groups and users searching for refinable parameters
        if ("group".equals(typeName))
        {
            return 1;
        }
        
        return 0;
    }
    
    /**
     * @return principal type name based on search type property
     */
     public String getSearchTypeName()
         throws PortalException
     {
         // Maps the number back to its name, so unknown property text comes back as "user".
         int type = getSearchType();
 
         switch (type)
         {
             case 1:
                 return "group";
             case 2:
                 return "role";
             case 0:
             default:
                 return "user";
         }
     }

    /**
     * Returns all of the directory services defined in the portal.
     * 
     * @return all of the directory services defined in the portal.
     */
    public IThingIDList getDirectoryServices()
        throws PortalException
    {
        // Lists every directory service in the system, with no per-user restriction, unlike
        // getDirectorySelectParamMap.
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        return dirSystem.getDirectoryServices();
    }

    /**
     * Returns the Directory Service ID with the specified ID string.  If the specified
     * ID is not valid or found, the default configured directory service is returned.
     * @param serviceID ID of the directory service to be returned
     * @return IThingID of the directory service with the specified DB ID, 
     * the default configured directory service, or first available directory service
     */
    public IThingID getDirServiceID(String serviceID) 
        throws PortalException
    {
        // A null or empty ID is replaced by "current.resource". The resolved URI is kept only if
        // it is a thing ID that appears in the directory list; otherwise the first listed
        // directory service is used.
        String id = serviceID;
        if (id == null || id.length() < 1)
        {
            id = "current.resource";
        }

        IURI uri = PortalSystem.getPortalSystem().acquireURI(id);

        IThingIDList directories = getDirectoryServices();
        IThingID dirServiceID = null;

        if (uri instanceof IThingID)
        {
            dirServiceID = (IThingID) uri;

            // make sure this id is part of the list of directory
            // services
            if (!directories.contains(dirServiceID))
            {
                dirServiceID = null;
            }
        }

        if (dirServiceID == null)
        {
            dirServiceID = directories.getThingID(0);
        }
        
        return dirServiceID;
    }

    /**
     * Sets the return URL to the page for adding a new user, group or role,
     * which finishes on the edit page of the new principal.
     * 
     * @throws PortalException if the URLs cannot be built.
     */
    public void doAdd()
        throws PortalException
    {                 
        // Builds a render URL for the add page carrying the add portlet with method "start" and
        // the principal type. Its finishUrl parameter points at the edit page and portlet, so the
        // new principal opens in the editor once it is added.
        IPortletURL portletURL = createRenderUrl();
        portletURL.clearState();
        portletURL.clearParameters();
        portletURL.setBaseURL(PortalSystem.getPortalSystem().acquireURI(getTargetAddPageID()).toString());
        IPortletURL addPortletURL = portletURL.addPortletURL(PortalSystem.getPortalSystem().acquireURI(getTargetAddPortletID()));
        int searchType = getSearchType();
        // Uses the same number-to-name mapping as getSearchTypeName: 0 is "user", 1 is "group" and
        // anything else is "role".
        String principalType = (0 == searchType) ? "user" :                       
                               (1 == searchType) ? "group" : 
                                                   "role";
        addPortletURL.setPortletMethod("start");
        addPortletURL.setParameter("principalType", principalType, false);      
        // The finish URL is a separate render URL, cleared of state and parameters so nothing from
        // the current page leaks into it.
        IPortletURL finishURL = createRenderUrl();
        finishURL.clearState();
        finishURL.clearParameters();
        finishURL.setBaseURL(PortalSystem.getPortalSystem().acquireURI(getTargetEditPageID()).toString());
        IPortletURL finishPortletURL = finishURL.addPortletURL(getTargetEditPortletID());
        // The edit portlet needs the principal URI of the new principal; the value is
        // a macro, so it is not encoded.
        finishPortletURL.setParameter("principalURI", "{directoryURI}", false);

        // The finish URL is passed unencoded, so the {directoryURI} macro inside it stays intact
        // for the add portlet.
        addPortletURL.setParameter("finishUrl", finishURL.toString(), false);
        
        String returnUrl = portletURL.toString();
        // Nothing is added here; the built URL is only handed to the controller bean as its return
        // URL.
        getControllerBean().setReturnUrl(returnUrl);
    }
    
    /**
     * Deletes the specified list of selected principals from their directory services 
     * if the directory service allows it.
     */
    public void doDelete() 
        throws PortalException
    {
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);

        // The selectedRows property is converted to a list, and only String entries are used; each
        // one is a numeric database ID.
        List<?> principals = ListTools.objectToList(getProperty("selectedRows"));

        // find the list of principal identities selected for delete
        List<IURI> principalIds = new ArrayList<IURI>(principals.size());
        
        // get selected user URIs
        for(int i = 0; i < principals.size(); i++)
        {
            Object o = principals.get(i);

            // Each ID becomes a URI through getUriFromDbID and is acquired again from its text
            // before deletion.
            if (o instanceof String)
            {
                // build principal URI from database ID 
                IURI principalURI = getUriFromDbID((String)o);
                
                // get the principal associated with this URI
                IURI membershipId = PortalSystem.getPortalSystem().acquireURI(principalURI.toString());
                principalIds.add(membershipId);     
            }
        }
        for(int i = 0; i < principalIds.size(); i++)
        {
            IURI principalId = principalIds.get(i);

            // Principals are deleted one at a time through the directory-service business policy.
            // An exception from any deletion propagates, which stops the remaining deletions and
            // skips setting the return URL.
            IDirServiceBizPolicy dsbp = (IDirServiceBizPolicy)bpm.getBizPolicy("directoryservice");
            dsbp.deletePrincipal(getPortletContext(), principalId);
        }
        // After all deletions succeed, the finish URL becomes the controller's return URL.
        getControllerBean().setReturnUrl(getFinishUrl());
    }

   /**
    * Tells the search context which portal page ID to use when navigation to the
    * portlet used for modifying search results.
    */
    public void setTargetEditPageID(String value)
    {
        setProperty(PROPERTY_TARGETEDITPAGEID, value);
    }
    
   /**
    * Returns the page ID of the page that can modify the search results.
    *  
    * @return the page ID that can modify the search result, or null if not set.
    */
    public String getTargetEditPageID()
        throws PortalException
    {
        // An empty stored value is reported as null, the same as a missing one.
        String strValue = getPropertyAsString(PROPERTY_TARGETEDITPAGEID, null);
        if (StringTools.isEmpty(strValue))
        {
            return null;
        }

        return strValue;
    }

   /**
    * Tells the search context which portlet ID to use when navigation to the
    * portlet used for modifying search results.
    */
    public void setTargetEditPortletID(String value)
    {
        setProperty(PROPERTY_TARGETEDITPORTLETID, value);
    }
    
   /**
    * Returns the portlet ID of the portlet that can modify the search results.
    *  
    * @return the portlet ID that can modify the search result.
    */
    public IThingID getTargetEditPortletID()
        throws PortalException
    {
        // Read through the typed property accessor as a thing ID; result links, the edit column
        // and doAdd's finish URL all depend on this value.
        return (IThingID) getPropertyAsType(PROPERTY_TARGETEDITPORTLETID, IThingID.class);
    }

   /**
    * Tells the search context which portal page ID to use when navigation to the
    * portlet used for Adding search items.
    */
    public void setTargetAddPageID(String value)
    {
        setProperty(PROPERTY_TARGETADDPAGEID, value);
    }
    
   /**
    * Returns the page ID of the page that can Add items to the search results.
    *  
    * @return the page ID that can Add the search result, or null if not set.
    */
    public String getTargetAddPageID()
        throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_TARGETADDPAGEID, null);
        if (StringTools.isEmpty(strValue))
        {
            return null;
        }

        return strValue;
    }

   /**
    * @see PROPERTY_TARGETADDPORTLETID
    */
    public void setTargetAddPortletID(String value)
    {
        setProperty(PROPERTY_TARGETADDPORTLETID, value);
    }

    /**
     * Returns the portlet ID of the portlet that can Add items to the search results.
     *  
     * @return the portlet ID that can Add the search result, or null if not set.
     */
    public String getTargetAddPortletID()
        throws PortalException
    {
        // Returns the raw text; doAdd resolves it to a URI when it builds the add portlet URL.
        String strValue = getPropertyAsString(PROPERTY_TARGETADDPORTLETID, null);
        if (StringTools.isEmpty(strValue))
        {
            return null;
        }
        return strValue;
    }

    /**
     * Returns the message string used as the header text to display on the delete 
     * confirmation page.
     * 
     * @return the message string used as the header text to display on the delete 
     * confirmation page.
     */
    public String getDeleteConfirmHeaderText()
        throws PortalException
    {
        // Groups and roles have their own header keys; users and any other type use the users
        // header.
        switch (getSearchType())
        {
            case 1:
            {
                return localizeMessage(getPortletInfo().getResourceBundleClass(), "deleteConfirm.header.groups", null, false);
            }
            case 2:
            {
                return localizeMessage(getPortletInfo().getResourceBundleClass(), "deleteConfirm.header.roles", null, false);
            }
            default:
            {
                return localizeMessage(getPortletInfo().getResourceBundleClass(), "deleteConfirm.header.users", null, false);
            }
        }
    }

    /**
     * Returns a text link column value that allows the user to go directly to the 
     * specified page and portlet with the specified parameters set.
     * 
     * @param portletParameterName the name of the parameter on the "row" target 
     *         portlet to set with <code>parameterValue</code>.
     * @param parameterValue the value of <code>portletParameterName</code> on the 
     *         "row" target portlet.
     * @param value the value to display in the column.
     * 
     * @return a text link column value that allows the user to go directly to the 
     * specified page and portlet with the specified parameters set.
     */
    public String getTextLinkValue(String portletParameterName, String parameterValue, String value)
        throws PortalException 
    {
        // Builds a render URL for the edit page with state, parameters, layout and method cleared,
        // then adds the edit portlet with the given parameter; the edit page ID must resolve to a
        // thing ID.
        IThingID targetID = (IThingID) PortalSystem.getPortalSystem().acquireURI(getTargetEditPageID());
        IPortletURL targetPageUrl = createRenderUrl();
        targetPageUrl.clearState();
        targetPageUrl.clearParameters();
        targetPageUrl.setPortletLayout(null);
        targetPageUrl.setPortletMethod(null);
        targetPageUrl.setBaseURL(targetID.toString());

        IPortletURL targetPortletUrl = targetPageUrl.addPortletURL(getTargetEditPortletID());
        
        // A value wrapped in braces, such as "{directoryURI}", is passed unencoded so the result
        // list can substitute it per row; "abc" is not a macro and is encoded.
        boolean isMacro = parameterValue.startsWith("{") && parameterValue.endsWith("}");
        targetPortletUrl.setParameter(portletParameterName, parameterValue, !isMacro);

        StringBuffer buffer = new StringBuffer();
        // The URL goes inside a single-quoted href, and value is placed between the anchor tags as
        // given, so macros such as {uid} in it are left for the result list to fill.
        buffer.append("<a href='");
        buffer.append(targetPageUrl.toString()).append("'>");
        buffer.append(value);
        buffer.append("</a>");
        
        return buffer.toString();
    }

    /**
     * Converts the supplied database ID of a Principal to a corresponding
     * IURI.
     * @param  dbID  ID of Principal as stored in the database
     * @return  equivalent IURI or null
     */
    public IURI getUriFromDbID(String dbID)
        throws PortalException
    {
        IURI retURI = null;
        try
        {
            // convert ID to URI
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext metaContext = mm.getDefaultContext();
                
            // Only a NumberFormatException is caught: it is logged with the offending ID and null
            // is returned, while any other failure propagates.
            int dbIdInt = Integer.parseInt(dbID);
            IThingID thingID = metaContext.getThingIDService().convertToCurrentFormat(dbIdInt);
    
            retURI = PortalSystem.getPortalSystem().acquireURI(thingID.toString());
        }
        catch (NumberFormatException nfe)
        {
            String s = PortalSystem.localizeMessage(DirsearchcontextResources.class,
                    "POP.012.0003.wm_dirsearchcontext",
                    new String[] { dbID, nfe.toString() }, false);
            logger.warn(s);
        }
        
        return retURI;
    }

   /**
    * Returns the list of selected users or groups.
    *  
    * @return the list of selected user and group URIs.
    */
    public List<String> getSelectedPrincipals()
        throws PortalException
    {
        // selectedRows is read as one string and split by ListTools; each database ID is converted
        // to its principal URI text.
        List<String> dbIdList = ListTools.stringToList(getPropertyAsString("selectedRows"));
        List<String> principalUriList = new ArrayList<String>();
        Iterator<String> iter = dbIdList.iterator();
        while(iter != null && iter.hasNext())
        {
            String dbID = iter.next();
            IURI principalURI = getUriFromDbID(dbID);
            principalUriList.add(principalURI.toString());
        }
        return principalUriList;
    }

    /**
     * Get the list of possible directory services.
     */
    protected Map<String, String> getDirectorySelectParamMap() 
        throws PortalException
    {
        Map<String, String> params = new HashMap<String, String>();

        List<String> valuesList = new ArrayList<String>();
        List<String> titlesList = new ArrayList<String>();
 
        IContext context = ContextFactory.acquireContext(true);

        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        
        IThingIDList services = dirSystem.getDirectoryServices(context.getUserID(), false);

        // Values are the thing ID strings and titles are the directory names, added in the same
        // order so index i of each list describes one option. The localized "any" option is
        // appended last with the value "*", which search treats as every directory.
        for(int i=0; services != null && i<services.size(); i++)
        {             
            valuesList.add(services.getThingID(i).toString());
            titlesList.add(services.getThingID(i).getThing().getName());
        }

        // add option to search "any"
        String anyTitle = PortalSystem.localizeMessage(DirsearchcontextResources.class, "directory.search.any", null, false);
        titlesList.add(anyTitle);
        valuesList.add("*");    // ANY

        // Both lists are joined into single strings with ListTools for the select property editor,
        // which uses the small style.
        params.put("titles", ListTools.listToString(titlesList));
        params.put("values", ListTools.listToString(valuesList));
        params.put("style", "small");

        return params;
    }

   /**
    * Returns the select property editor parameters listing the attributes of all
    * principal attribute providers for the given principal type.
    */
    protected Map<String, String> getAttribProviderSelectParamMap(int principalType) 
        throws PortalException
    {
        Map<String, String> params = new HashMap<String, String>();

        List<String> valuesList = new ArrayList<String>();
        List<String> titlesList = new ArrayList<String>();
        List<String> categoriesList = new ArrayList<String>();

        // provide for none selected
        titlesList.add("");
        // A blank first option, with empty title, value and category, stands for no attribute
        // filter; the two parsing helpers return null for it, which turns filtering off.
        valuesList.add("");        
        categoriesList.add("");
 
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

        // Every attribute of every provider for this principal type becomes one option, and the
        // three lists stay index-aligned. Providers that cannot be loaded, or that report no
        // attribute names, add nothing.
        IThingIDList thingIDList = dirSystem.getPrincipalAttributeProviders(principalType);

        if (thingIDList != null && thingIDList.size() > 0)
        {
            Iterator dirThingIter = thingIDList.getList().iterator();
            while(dirThingIter != null && dirThingIter.hasNext())
            {
                IThingID papThingID = (IThingID)dirThingIter.next();
                IPrincipalAttributeProvider pap = dirSystem.getPrincipalAttributeProvider(papThingID);
                if (pap != null)
                {
                    List<?> attributeNames = pap.getAttributeNames(principalType, null);
                    if (attributeNames != null)
                    {
                        Iterator attribIter = attributeNames.iterator();
                        while(attribIter != null && attribIter.hasNext()) 
                        {
                            String attribName = (String)attribIter.next();
                            String attribTitle = pap.getAttributeTitle(principalType, attribName, null, null);
                            // value is: <pap thing id>:<attribute name>
                            // category is: pap name 
                            String attribSelectVal = papThingID.toString() + ":" + attribName;
                            titlesList.add(attribTitle);
                            valuesList.add(attribSelectVal);
                            categoriesList.add(papThingID.getThing().getName());
                        }
                    }
                }
            }
        }

        // Categories and options are sorted by the editor, which uses the large style for this
        // longer list.
        params.put("titles", ListTools.listToString(titlesList));        
        params.put("values", ListTools.listToString(valuesList));
        params.put("categories", ListTools.listToString(categoriesList));
        params.put("sortCategories", "true");
        params.put("sortOptions", "true");
        params.put("style", "large");

        return params;
    }

   /** 
    * Called to convert the attrib selection which is a combination of the
    * PAP ID and attribute name to the URI identifying the PrincipalAttributeProvider.
    */
    protected IURI getPapUriFromString(String attribProvider) 
        throws PortalException
    {
        IURI retURI = null;
        // The text before the first colon is taken as the provider URI; for example, "P:title"
        // gives the URI acquired for "P". A value without a colon, or one that does not resolve,
        // is logged and yields null, and null or empty input yields null without a warning.
        if (StringTools.notEmpty(attribProvider))
        {
            // split the value which is a combination of: empApAttrib:{firstName}
            int idx = attribProvider.indexOf(':');
            if (idx > -1)
            {
                String attribProvString = attribProvider.substring(0, idx);
                retURI = PortalSystem.getPortalSystem().acquireURI(attribProvString);
                if (retURI == null)
                {
                    String s = PortalSystem.localizeMessage(DirsearchcontextResources.class,
                            "POP.012.0006.wm_dirsearchcontext",
                            new String[] { attribProvider }, false);
                    logger.warn(s);
                }
            }
            else
            {
                String s = PortalSystem.localizeMessage(DirsearchcontextResources.class,
                        "POP.012.0007.wm_dirsearchcontext",
                        new String[] { attribProvider }, false);
                logger.warn(s);
            }
        }

        return retURI;
    }

    /** 
     * Obtains the attribute name from the string which is stored in the select as a combination
     * of papID+":"+attribute name.
     */
     protected String getAttribNameFromString(String attribProvider) 
     {
         String retVal = null;
         // Returns the text after the first colon, so "P:title" gives "title", "P:a:b" gives "a:b"
         // and "P:" gives an empty name. A value without a colon is logged and yields null.
         if (StringTools.notEmpty(attribProvider))
         {
             // split the value which is a combination of: empApAttrib:{firstName}
             int idx = attribProvider.indexOf(':');
             if (idx > -1 && attribProvider.length() > idx)
             {
                 retVal = attribProvider.substring(idx+1);
             }
             else
             {
                 String s = PortalSystem.localizeMessage(DirsearchcontextResources.class,
                         "POP.012.0007.wm_dirsearchcontext",
                         new String[] { attribProvider }, false);
                 logger.warn(s);
             }
         }

         return retVal;
     }

   /**
    * Returns true if the given principal is to be included in the result list based on filtering of 
    * attributes. 
    * If the attribProviderURI, attribName or pattern list is not specified, the principal is included.
    */
    protected boolean filterPrincipalByAttribute(IDirPrincipal dirPrincipal, IURI attribProviderURI, 
                           String attribName, List<Pattern> attribFilterRegexList) 
        throws PortalException
    {
        // Principals are included by default, so they pass whenever the filter is not configured.
        boolean bInclude = true;
      
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

        // Filtering applies only when the provider, the attribute name and the pattern list are
        // all non-null; search always passes a list, so the provider and name decide.
        if (attribProviderURI != null && attribName != null && attribFilterRegexList != null)
        {
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            IPrincipalAttributeProvider pap = dirSystem.getPrincipalAttributeProvider((IThingID)attribProviderURI);
            // An unknown provider is logged and the principal stays included.
            if (pap == null)
            {
                String s = PortalSystem.localizeMessage(DirsearchcontextResources.class,
                        "POP.012.0008.wm_dirsearchcontext",
                        new String[] { attribProviderURI.toString() }, false);
                logger.warn(s);
            }
            else
            {
                // String values are used as they are, thing-ID values are viewed and their "name"
                // property used, and other values use toString. The lowercased text must match
                // every pattern, and a principal without the attribute is excluded.
                Object attribObj = pap.getAttribute(dirPrincipal.getDirectoryURI(), attribName);
                if (attribObj != null) 
                {
                    String attribValueString = null;
                    if (attribObj instanceof String)
                    {
                        attribValueString = (String)attribObj;
                    }
                    else if (attribObj instanceof IThingID) 
                    {
                        IURI attribURI = (IURI)attribObj;
                        IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(attribURI);
                        IView view = vm.view(attribURI);
                        attribValueString = view.getProperty("name").toString();
                    }
                    else
                    {
                        attribValueString = attribObj.toString();
                    }
                    bInclude = SearchUtil.matchesAllRegExPatterns(attribValueString.toLowerCase(), attribFilterRegexList);
                }
                else
                {
                    bInclude = false;
                }
            }
        }
        
        return bInclude;
    }

    /**
     * This class will encapsulate a paging iterator for a given directory service so that
     * we can easily track of the cursor position.
     */
    public class DirectoryPagingIterator
    {
        /**
         * currentPage counts fetched pages and is 0 before the first fetch; currentIdxInPage is
         * the next index to read in principalList; pageStartIdx is the 1-based start of the
         * current page. The first next() always fetches, whatever the starting index.
         */
        public int currentPage = 0;
        public int currentIdxInPage = 1;
        public int pageStartIdx = 1;
        public int pageSize = 10;
        public String sortExpression = "{uid}";
        public String sortOrder = "";
        public String queryString = null;
        public ISearchQuery searchQuery = null;
        public IThingID directoryServiceThingID = null;
        public IPagingCookie pagingCookie = null;
        public IDirPrincipalList principalList = null;
        public IDirServiceBizPolicy bizPolicy = null;
        public IDirPrincipal currentPrincipal = null;
        
        /**
         * With a plain query string, next() uses searchDirectory.
         */
        public DirectoryPagingIterator(IThingID directoryService, String queryString) throws Exception
        {
            directoryServiceThingID = directoryService;
            this.queryString = queryString;
            init();
        };

        /**
         * With a search query, next() uses searchDirectoryRefined and passes the whole query to
         * the directory.
         */
        public DirectoryPagingIterator(IThingID directoryService, ISearchQuery searchQuery) throws Exception
        {
            directoryServiceThingID = directoryService;
            this.searchQuery = searchQuery;
            init();
        };
        
        protected void init() throws Exception
        {
            if (bizPolicy == null)
            {
                IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                bizPolicy = (IDirServiceBizPolicy) bpm.getBizPolicy("directoryservice");
            }

            if (pagingCookie == null)
            {
                // The cookie name includes the directory's name, so each directory gets its own
                // cookie. It is created with the initial page size of 10; next() sets the
                // type-specific page size on it before every fetch.
                pagingCookie = bizPolicy.getPagingCookie(getPortletContext(), directoryServiceThingID, "dirPageIterator" + directoryServiceThingID.getThing().getName(), 0, pageSize, sortExpression, sortOrder, true);
            }
            
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            IDirService dirService = dirSystem.getDirectoryServiceFromThingID(directoryServiceThingID);

            // Page size depends on the directory kind: system directories fetch up to 100000 per
            // page, LDAP directories 10, and other directories use the query's maxResults when it
            // is positive and otherwise keep 10.
            if (dirService.isSystemDirectory())
            {
                pageSize = 100000;
            }
            else if (dirService.isLdapDirectory())
            {
                pageSize = 10;
            }
            else /* custom directory */
            {
                if (searchQuery.getMaxResults() > 0)
                {
                    pageSize = searchQuery.getMaxResults();
                }
            }
        };

        public IDirPrincipal getPrincipal()
        {
            return currentPrincipal;
        }

        public void next() throws PortalException
        {
            IDirPrincipal nextPrincipal = null;
            // A new page is fetched on the first call or once the page is used up. With pageSize
            // 10, the first call fetches start 1 and returns index 0; after index 9 has been
            // returned currentIdxInPage is 10, so the next call moves pageStartIdx to 11 and
            // fetches again.
            if (currentPage == 0 || currentIdxInPage > (pageSize-1))
            {
                if (currentPage > 0)
                {
                    pageStartIdx += pageSize;
                }
                pagingCookie.setStart(pageStartIdx);
                pagingCookie.setPageSize(pageSize);
                pagingCookie.setSort(sortExpression);
                pagingCookie.setOrder(sortOrder);
                try
                {
                    if (searchQuery != null)
                    {
                        principalList = bizPolicy.searchDirectoryRefined(getPortletContext(), directoryServiceThingID, getSearchType(), searchQuery, pagingCookie);
                    }
                    else
                    {
                        principalList = bizPolicy.searchDirectory(getPortletContext(), directoryServiceThingID, getSearchType(), queryString, pagingCookie);
                    }
                }
                catch (BizException ex)
                {
                    // A BizException propagates to the caller; any other failure is logged and
                    // treated as an empty page, which ends this directory's stream.
                    throw ex;
                }
                catch (Exception ex)
                {
                    String s = PortalSystem.localizeMessage(DirsearchcontextResources.class,
                                        "POP.012.0002.wm_dirsearchcontext", 
                                        new String[] { directoryServiceThingID.getThing().getName(), ex.toString() }, false);
                    logger.warn(s);
                    principalList = null;
                }
                currentIdxInPage = 0;
                currentPage++;
            }

            // A short page ends the iteration. If 7 principals come back with pageSize 10, the
            // eighth call finds index 7 not below size 7 and sets the current principal to null.
            if (principalList != null && currentIdxInPage < principalList.size())
            {
                nextPrincipal = principalList.get(currentIdxInPage);
                currentIdxInPage++;
            }

            currentPrincipal = nextPrincipal;
        }
    }

    /**
     * @return the value of the sort property of the given directory principal
     */
    public static String getSortValue(Object obj, String propertyExpression)
    {
        // A result that is null, not a String or empty, or whose evaluation throws, falls back to
        // "ZZZZ"; in an ascending merge such principals sort after most names.
        String retStr = "ZZZZ";

        try
        {
            Object objVal = DynamicExpressionTools.evaluate(propertyExpression, obj, null, null, null);
            if (objVal != null && objVal instanceof String && ((String)objVal).length() > 0)
            {
                retStr = (String)objVal;
            }
        }
        catch (PortalException ex)
        {
            String s = PortalSystem.localizeMessage(DirsearchcontextResources.class,
                    "POP.012.0004.wm_dirsearchcontext",
                    new String[] { propertyExpression, obj.toString(), ex.toString() }, false);
            Logger logger = LoggerFactory.getLogger(Dirsearchcontext.class);
            logger.warn(s);
        }
        return retStr;
    }

    /**
     * Holds the sort key of a directory's current principal together with the
     * directory paging iterator it came from.
     */
    protected class SortEntry implements Comparable 
    {
        /**
         * Despite its name, this field holds the evaluated sort value of the principal, not the
         * expression.
         */
        protected String m_sortExpression = null;
    
        protected DirectoryPagingIterator m_dirIter = null;
    
        /**
         * Create a new instance of the SortEntry class.
         */
        public SortEntry(String sortExpression, DirectoryPagingIterator directoryIterator)
        {
            setKey(sortExpression);
            setDirectoryIterator(directoryIterator);
        }
    
        /**
         * @param key
         *            The key to set.
         */
        protected void setKey(String key)
        {
            this.m_sortExpression = key;
        }
    
        /**
         * @return Returns the key.
         */
        public String getKey()
        {
            return m_sortExpression;
        }
    
        /**
         * @param directoryIterator
         *            Set the directory iterator.
         */
        protected void setDirectoryIterator(DirectoryPagingIterator directoryIterator)
        {
            this.m_dirIter = directoryIterator;
        }
    
        /**
         * @return Returns the directory iterator.
         */
        public DirectoryPagingIterator getDirectoryIterator()
        {
            return m_dirIter;
        }
    
        /**
         * Compares the two keys in natural String order, which is case-sensitive.
         */
        public int compareTo(Object o)
        {
            String thisKey = getKey();
    
            String thatKey = null;
    
            if (o != null && o instanceof SortEntry)
            {
                thatKey = ((SortEntry) o).getKey();
            }
    
            return thisKey.compareTo(thatKey);
        }
    }

	@Override
	public Map<String, String> getExceptions() {
		// Returns the live per-instance map filled by search, not a copy.
		return exceptions;
	}
}
