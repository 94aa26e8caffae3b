/*
 * Loads saved searches lazily from the children of one root folder and keeps them in a TreeMap
 * keyed by each child's ID string. Each child is read through its own viewable mechanics, and only
 * children that carry a queryState property become saved searches. refresh() drops the cached map,
 * so the next read lists the folder again. updateSavedSearch writes the name, description and
 * state back through the item's business policy and, if the map is loaded, replaces the cached
 * entry. Portal failures reach callers as FacesException, and because the map is transient it is
 * null again after deserialization and is rebuilt on first use.
 */
package com.talrero.caf.faces.search.saved;

import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.FacesException;

/**
 * Saved searches stored as portal items (database objects) in a folder: each item's name and
 * description are the search's, its "queryState" property holds the search state string.
 */
public class DboSavedSearchProvider implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String PROP_NAME = "name";
    public static final String PROP_DESCRIPTION = "description";
    /**
     * The property whose presence marks an item as a saved search; items without it are left out
     * of the list.
     */
    public static final String PROP_QUERY_STATE = "queryState";

    protected ISearchQueryFactory m_searchQueryFactory;
    protected IThingID m_rootSavedSearchFolder;
    /**
     * Cache keyed by item ID string; null means not loaded, which both refresh() and
     * deserialization produce.
     */
    protected transient Map<String, ISavedSearch> m_savedSearchesMap;

    public DboSavedSearchProvider(ISearchQueryFactory searchQueryFactory, IThingID rootFolder)
    {
        m_searchQueryFactory = searchQueryFactory;
        m_rootSavedSearchFolder = rootFolder;
    }

    public ISearchQueryFactory getSearchQueryFactory()
    {
        return m_searchQueryFactory;
    }

    public ISavedSearch[] getSavedSearches()
    {
        // Builds the map on first call; the array follows the TreeMap's key order, so searches
        // come out sorted by ID string, not by name.
        return getSavedSearchesMap().values().toArray(new ISavedSearch[0]);
    }

    public void refresh()
    {
        // Only drops the cache; the folder is not read again until the next getSavedSearches call.
        m_savedSearchesMap = null;
    }

    /**
     * The saved searches in the root folder, by ID; loaded once.
     */
    protected Map<String, ISavedSearch> getSavedSearchesMap()
    {
        if (m_savedSearchesMap == null)
        {
            // The map is filled locally and assigned only after the loop, so a PortalException
            // midway leaves the cache null and the next call starts the load again.
            Map<String, ISavedSearch> map = new TreeMap<String, ISavedSearch>();
            try
            {
                IContainerMechanics cm = (IContainerMechanics)getContainerMech(m_rootSavedSearchFolder);
                IThingIDList children = cm.listChildren(m_rootSavedSearchFolder);
                // A null list or null inner list gives an empty map, not an error.
                if (children != null && children.getList() != null)
                {
                    for (IThingID id : children.getList())
                    {
                        // While loading, m_savedSearchesMap is still null, so the cache check in
                        // convertDboToSavedSearch never applies here and every child is viewed.
                        ISavedSearch search = convertDboToSavedSearch(id, false);
                        // Children whose view is null or lacks queryState come back as null and
                        // are skipped.
                        if (search != null)
                            map.put(id.toString(), search);
                    }
                }
            }
            catch (PortalException e)
            {
                // FacesException is unchecked, so callers of getSavedSearches need not declare
                // PortalException.
                throw new FacesException(e);
            }
            m_savedSearchesMap = map;
        }
        return m_savedSearchesMap;
    }

    /**
     * The caller casts the result to IContainerMechanics, so the folder's mechanics must be
     * container mechanics.
     */
    protected IMechanics getContainerMech(IThingID folderID) throws PortalException
    {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        return mm.getMechanics(folderID);
    }

    /**
     * Reads a saved search from its item; null when the item has no search state. With refresh
     * the item is read again rather than taken from the cache of the map.
     */
    protected ISavedSearch convertDboToSavedSearch(IThingID itemID, boolean refresh) throws PortalException
    {
        // A cache hit needs a loaded map holding this ID and refresh false; a key not in the map
        // falls through to a fresh read even without refresh.
        if (!refresh && m_savedSearchesMap != null && m_savedSearchesMap.containsKey(itemID.toString()))
            return m_savedSearchesMap.get(itemID.toString());
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(itemID);
        IView view = vm.view(itemID);
        if (view == null)
            return null;
        // Only queryState is required; name and description may be null.
        Object state = view.getProperty(PROP_QUERY_STATE);
        if (state == null)
            return null;
        Object name = view.getProperty(PROP_NAME);
        Object description = view.getProperty(PROP_DESCRIPTION);
        // Values are turned into strings with toString, and the item ID string becomes the saved
        // search ID, matching the key used in the map.
        return new SavedSearch(itemID.toString(), name != null ? name.toString() : null,
            description != null ? description.toString() : null, state.toString());
    }

    protected Map<String, Object> convertSavedSearchToPropertiesMap(ISavedSearch savedSearch)
    {
        // A null name or description is left out rather than written as null; the state is always
        // put, even when it is null.
        Map<String, Object> props = new HashMap<String, Object>();
        if (savedSearch.getName() != null)
            props.put(PROP_NAME, savedSearch.getName());
        if (savedSearch.getDescription() != null)
            props.put(PROP_DESCRIPTION, savedSearch.getDescription());
        props.put(PROP_QUERY_STATE, savedSearch.getQueryStateString());
        return props;
    }

    /**
     * Stores the saved search back into its item, as the current user.
     */
    public void updateSavedSearch(String savedSearchID, ISavedSearch savedSearch)
    {
        try
        {
            IContext context = ContextFactory.acquireContext(true);
            IThingID thingID = (IThingID)PortalSystem.getPortalSystem().acquireURI(savedSearchID);
            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IBasicPolicy bp = (IBasicPolicy)bpm.getBizPolicy(thingID);
            // savedSearchID must resolve through acquireURI to an IThingID, and the write runs
            // under the context acquired above.
            bp.updateProperties(context, thingID, convertSavedSearchToPropertiesMap(savedSearch));
            // Only an already loaded cache is updated; it stores the object passed in, so later
            // changes to that object show in getSavedSearches.
            if (m_savedSearchesMap != null)
                m_savedSearchesMap.put(savedSearchID, savedSearch);
        }
        catch (PortalException e)
        {
            throw new FacesException(e);
        }
    }
}
