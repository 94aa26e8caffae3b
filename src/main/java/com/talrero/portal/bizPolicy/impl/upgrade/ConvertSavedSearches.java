/*
 * Upgrades stored saved searches to the newer query layout when the component is initialized. For
 * each of two root folders, a nested provider lists every saved search under the root regardless
 * of owner, and doConvert parses each query state string. A search whose refine fields lack a
 * "searchTerms" entry is treated as old: its non-empty fields become dynamic terms gathered under
 * that one key, the state is re-serialized as a refined search, and the provider writes it back
 * through an admin context. Searches that already have the key are left untouched, so a second run
 * changes nothing.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.dir.PrincipalModelList;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.faces.data.task.impl.DynamicSearchQueryTerm;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.IDynamicSearchQueryTerm;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.caf.faces.search.query.SearchStateOptions;
import com.talrero.caf.faces.search.query.SerializableSearchQuery;
import com.talrero.caf.faces.search.saved.DboSavedSearchProvider;
import com.talrero.caf.faces.search.saved.ISavedSearch;
import com.talrero.caf.faces.search.saved.SavedSearch;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.UpdateProperties;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.FacesException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the given set of saved searches to the new structure.
 */
public class ConvertSavedSearches implements IInitializable {

    /**
     * Prefix of the root folder aliases; init appends ".inbox" and ".tlm" to it.
     */
    protected final static String FOLDER_SAVE_ROOT_ALIAS = "folder.search.saved"; 

    /* (non-Javadoc)
     * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData, java.lang.String)
     */
    public void init(IComponentData data, String instanceName) throws InitializationException {
        try {

            // The two roots are converted in this order, and a PortalException from the first
            // skips the second before being wrapped in an InitializationException. The
            // FacesException the provider raises when listing fails is unchecked, so it leaves
            // init unwrapped.
            doConvert(FOLDER_SAVE_ROOT_ALIAS + ".inbox");
            doConvert(FOLDER_SAVE_ROOT_ALIAS + ".tlm");
            
        } catch (PortalException e) {
            throw new InitializationException(e, 1);
        }
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.system.init.IInitializable#shutdown()
     */
    public void shutdown() {
    }

    /**
     * Do the actual conversion of data structures.
     * @param alias The alias to the root folder used for backing saved searches.
     * @throws PortalException
     */
    protected void doConvert(String alias) throws PortalException {
        // The alias is resolved to the root folder's thing ID; the cast requires the alias to name
        // a stored item.
        IThingID rootFolderID = (IThingID)PortalSystem.getPortalSystem().acquireURI(alias);
        DboSavedSearchProvider searchProvider = new AllSavedSearchProvider(new DefaultSearchQueryFactory(), rootFolderID);
        
        // Each returned search carries the thing ID string the provider set as its ID, which
        // updateSavedSearch later resolves back to the item.
        ISavedSearch searchArray[] = searchProvider.getSavedSearches();
        for (ISavedSearch search : searchArray) {
            String queryString = search.getQueryStateString();
            
            SerializableSearchQuery converter = new SerializableSearchQuery();
            converter.populateFromSearchStateString(queryString);
            // The "searchTerms" key decides the format: when the lookup gives null the search is
            // converted, otherwise it is skipped, and the conversion always writes that key.
            List<IDynamicSearchQueryTerm> dynamicTerms = (List<IDynamicSearchQueryTerm>) converter.getRefineFields().get("searchTerms");
            if (dynamicTerms == null) {
                // Yep, this is an old search, which needs to be converted.
                dynamicTerms = new ArrayList<IDynamicSearchQueryTerm>();
                Map<String, Object> refineFields = converter.getRefineFields();
                
                // Each refine field becomes one term unless its value carries nothing: null, an
                // empty string, a DateRange with fixed range 0 and an empty relative range, or an
                // empty PrincipalModelList. For example, fields {status="open", owner=""} yield
                // the single term status=open. Values of any other type become terms as they are.
                for (String fieldName : refineFields.keySet()) {
                    Object fieldValue = refineFields.get(fieldName);
                    if (fieldValue == null ||
                        fieldValue instanceof String && StringTools.isEmpty((String)fieldValue)) {
                        continue;
                    } else if (fieldValue instanceof DateRange) {
                        DateRange range = (DateRange)fieldValue; 
                        if (range.getFixedRange() == 0 &&
                            StringTools.isEmpty(range.getRelativeRange())) {
                            continue;
                        }
                    } else if (fieldValue instanceof PrincipalModelList) {
                        PrincipalModelList modelList = (PrincipalModelList) fieldValue;
                        if (modelList.size() == 0) {
                            continue;
                        }
                    }
                    
                    DynamicSearchQueryTerm dynamicTerm = new DynamicSearchQueryTerm();
                    dynamicTerm.setFieldName(fieldName);
                    dynamicTerm.setFieldValue(fieldValue);
                    
                    dynamicTerms.add(dynamicTerm);
                }
                // Runs once every term is built, so the map whose keys the loop walked is not
                // changed during the walk; the per-field entries give way to one "searchTerms"
                // list, which is empty when every field was skipped.
                converter.getRefineFields().clear();
                converter.getRefineFields().put("searchTerms",dynamicTerms);
                
                // Re-serializes with the refined-search option set, overwriting the old query
                // string on the in-memory search.
                SearchStateOptions options = new SearchStateOptions();
                options.setRefinedSearch(true);
                search.setQueryStateString(converter.toSearchStateString(options));
                
                // Only converted searches are written; a failed write is logged inside the
                // provider and the loop moves on.
                searchProvider.updateSavedSearch(search.getID(), search);
                
            }
        }
        
    }
    
    /**
     * A special SavedSearchProvider that looks through ALL the saved searches that match, 
     * when this class' getSavedSearches()  is called, looking for searches that need conversion.
     * For any search that needs to be converted, this class then adds it back out to the content
     * repository.
     */
    static class AllSavedSearchProvider extends DboSavedSearchProvider {
        private static final long serialVersionUID = -4500350960800590874L;
        private Logger logger = LoggerFactory.getLogger(getClass()); 

        public AllSavedSearchProvider(ISearchQueryFactory searchQueryFactory, IThingID rootFolder) {
            super(searchQueryFactory, rootFolder);
        }
        
        /**
         * This method has been overridden so that we may get ALL the saved search - regardless of
         * who owns them.
         */
        @Override
        protected Map<String, ISavedSearch> getSavedSearchesMap() {
            // Built on the first call and kept in the inherited field, so later calls return it
            // without listing again. Because it is assigned before the try, a failed listing
            // leaves a partly filled map that later calls return.
            if (m_savedSearchesMap == null) {
                m_savedSearchesMap = new TreeMap<String, ISavedSearch>();
                try {
                    // The admin user's ID goes into the paging cookie so the listing covers items
                    // of every owner, not just the caller's.
                    IThingID adminUserID = m_rootSavedSearchFolder.getMetaContext().getUserService().getAdminUserID();
                    IContainerMechanics cm = (IContainerMechanics)getContainerMech(m_rootSavedSearchFolder);
                    IPagingCookie cookie = cm.createPagingCookie(m_rootSavedSearchFolder, adminUserID,
                        null, 0, Integer.MAX_VALUE - 1, null, null);
    
                    // List all descendants of the saved search root folder, regardless of owner.
                    
                    IListView<? extends IView> listView = cm.listDescendants(m_rootSavedSearchFolder, cookie, 3, new RightSet(), -1, true);
                    Iterator<? extends IView> listIter = listView.iterator();
                    // A null iterator counts as no results and leaves the map empty.
                    while (listIter != null && listIter.hasNext()) {
                        IView view = listIter.next();
                        IThingID itemID = (IThingID)view.getURI();
                        
                        if (itemID.getTypeID() != 52) {
                            // Not the typeID of a saved search.  Move along.
                            continue;
                        }
                        // Items are read with refresh set; those that cannot be converted come
                        // back null and are left out.
                        ISavedSearch search = convertDboToSavedSearch(itemID, true /*fRefresh*/);
                        if (search != null ) {
                            ((SavedSearch)search).setUpdateable(true);
                            ((SavedSearch)search).setID(itemID.toString());
                            // Keys are thing ID strings, so the TreeMap orders searches by that
                            // string and a repeated ID keeps only the last search read.
                            m_savedSearchesMap.put(itemID.toString(), search);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, checked or unchecked, is rethrown as an unchecked
                    // FacesException.
                    throw new FacesException(ex);
                }
            }                
            return m_savedSearchesMap;        
        }
        
        /**
         * Persists the given saved search back out to the repository using an admin context.
         */
        @Override
        public void updateSavedSearch(String savedSearchID, ISavedSearch savedSearch) {
            // Ignores the caller's context and always writes with an admin context, so searches
            // owned by other users can be updated.
            try {
                // Acquire the capability to update the original item.
                IContext context = ContextFactory.acquireAdminContext();
                IThingID searchThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(savedSearchID);
                ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
                // The command is looked up by the name "updateProperties" for this item; the
                // search is then flattened into a property map by the inherited converter and
                // applied in one call.
                UpdateProperties command = (UpdateProperties) commandManager.getCommand(context, "updateProperties", searchThingID);

                // Persist to the repository
                Map<String, Object> propMap = convertSavedSearchToPropertiesMap(savedSearch);
                
                command.updateProperties(context, searchThingID, propMap);
                
            } catch (Exception e) {
                // Log the failure and continue with the next search.
                logger.warn(e.getMessage(), e);
            }
        }
    };
}
