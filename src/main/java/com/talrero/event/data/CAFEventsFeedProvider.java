/*
 * Serves the children of a portal container folder as table rows, one CAFEventFeedEntry per child,
 * to a table component that moves a row cursor and reads properties of the current row. Rows load
 * lazily: the first getRowCount, getCurrentRow or setRowById call that finds nothing cached lists
 * the folder's children for the current user. It sorts them if a sort key is set, then fills a
 * position-to-row cache and an id-to-position cache. refresh, also run when the sort changes,
 * empties both caches and the child list so the next access reloads. feedFolderID must be set
 * before any row can be produced.
 */
package com.talrero.event.data;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.portal.PortalContainerModel;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

public class CAFEventsFeedProvider extends PageFlowScopeAdapter implements
        Serializable, ITableContentProvider, IRefreshableContentProvider,
        ISortableTableContentProvider
{
    private static final long serialVersionUID = 1L;

    /**
     * Row cursor; -1 means no current row, and setRowIndex rejects anything lower.
     */
    protected int m_index = -1;

    protected String m_var = null;

    protected String feedFolderID;
    /**
     * Null means the folder has not been listed yet; getRowCount and setRowById use that to decide
     * whether to load, and refresh sets it back to null.
     */
    protected IThingIDList folderFeedList;
    /**
     * Keyed by position after sorting, so index 0 is the first entry in sort order.
     */
    private Map<Integer, CAFEventFeedEntry> m_rowCache = new HashMap<Integer, CAFEventFeedEntry>();
    /**
     * Maps each entry's unique id to its position in m_rowCache; both maps are filled together in
     * loadFeeds.
     */
    private Map<String, Integer> m_idToIndexCache = new HashMap<String, Integer>();
    private boolean m_needsRefresh = false;
    private boolean m_autoRefresh = true;
    private ISortInfo m_sortInfo = null;

    /**
     * Fallback used when there is no current row, so property type and existence can still be
     * answered from the row class.
     */
    protected Class<?> getRowType()
    {
        return CAFEventFeedEntry.class;
    }

    public CAFEventsFeedProvider()
    {
    }

    public String getFeedFolderID()
    {
        return feedFolderID;
    }

    public void setFeedFolderID(String feedFolderID)
    {
        this.feedFolderID = feedFolderID;
    }

    public Object[] getPropertyKeys()
    {
        Object row = getCurrentRow();
        if (row == null)
        {
            return new Object[0];
        }
        return ContentProviderUtils.getPropertyKeys(row);
    }

    public Class<?> getType(Object propertyKey)
            throws PropertyNotFoundException
    {
        Object row = null;
        // Without a folder id no row is read, and the answer comes from the row class instead.
        if (feedFolderID != null)
        {
            row = getCurrentRow();
        }
        if (row == null)
        {
            Class<?> type = getRowType();
            if (type != null)
            {
                return ContentProviderUtils.getType(type, propertyKey);
            }
            throw new PropertyNotFoundException((propertyKey != null) ? propertyKey.toString()
                    : "null");
        }

        return ContentProviderUtils.getType(row, propertyKey);
    }

    public Object getValue(Object propertyKey) throws ELException,
            PropertyNotFoundException
    {
        Object row = getCurrentRow();
        if (row == null)
        {
            return null;
        }
        return ContentProviderUtils.getValue(row, propertyKey);
    }

    public boolean hasProperty(Object propertyKey)
    {
        Object row = getCurrentRow();
        if (row == null)
        {
            Class type = getRowType();
            if (type != null)
            {
                return ContentProviderUtils.hasProperty(type, propertyKey);
            }
            return false;
        }
        return ContentProviderUtils.hasProperty(row, propertyKey);
    }

    protected void loadFeeds()
    {
        // If no mechanics are found, nothing is cached and folderFeedList keeps its value, so
        // later callers that test it for null will try loading again.
        IURI containerURI = PortalContainerModel.getURI(feedFolderID);
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        try
        {
            IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(containerURI);
            if (cm != null)
            {
                IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
                IContext context = cp.acquireContext(true);
                // Lists the folder's children as seen by the user of the acquired context.
                folderFeedList = cm.listChildren((IThingID) containerURI,
                        context.getUserID(), 0, -1);

                List<CAFEventFeedEntry> entries = new ArrayList<CAFEventFeedEntry>();
                for (int i = 0; i < folderFeedList.size(); i++)
                {
                    entries.add(new CAFEventFeedEntry(folderFeedList.getThingID(i)));
                }
                // Sorting happens before the caches are filled, so positions follow the sort.
                // Example: children B, A, C sorted ascending by a name property are cached as A=0,
                // B=1, C=2.
                if (m_sortInfo != null && m_sortInfo.getSortBy() != null)
                {
                    Collections.sort(entries, new ObjectComparator(m_sortInfo.getSortBy(), m_sortInfo.isAscending()));
                }
                for (int i = 0; i < entries.size(); i++)
                {
                    CAFEventFeedEntry entry = entries.get(i);
                    m_rowCache.put(i, entry);
                    // If two entries share an id, the later position overwrites the earlier one in
                    // this map.
                    m_idToIndexCache.put(getUniqueId(entry), i);
                }
            }

        } catch (PortalException e)
        {
            // The checked portal failure is rethrown wrapped in ContentProviderException.
            throw new ContentProviderException(e);
        }
    }

    public Object getCurrentRow()
    {
        if (feedFolderID == null)
        {
            return null;
        }

        if (m_index < 0)
        {
            return null;
        }

        // A miss reloads the whole folder; an index past the last row still misses afterwards and
        // yields null, reloading on each such call.
        if (m_rowCache.containsKey(m_index))
        {
            return m_rowCache.get(m_index);
        }

        loadFeeds();
        return m_rowCache.get(m_index);
    }

    public int getRowCount()
    {
        if (folderFeedList == null)
        {
            loadFeeds();
        }
        // Yields 0 when loading did not produce a child list.
        return (folderFeedList == null) ? 0 : folderFeedList.size();
    }

    public int getRowIndex()
    {
        return m_index;
    }

    public String getRowVariable()
    {
        return m_var;
    }

    public boolean isRowAvailable()
    {
        // Can trigger a folder load through getRowCount.
        return (m_index >= 0) && (m_index < getRowCount());
    }

    public void setRowIndex(int rowIndex)
    {
        // -1 is allowed so callers can clear the cursor; there is no upper bound check here.
        if (rowIndex < -1)
            throw new IllegalArgumentException(String.valueOf(rowIndex));
        m_index = rowIndex;
    }

    public void setRowVariable(String varName)
    {
        m_var = varName;
    }

    public boolean getNeedRefresh()
    {
        return m_needsRefresh;
    }

    public boolean isAutoRefresh()
    {
        return m_autoRefresh;
    }

    public void refresh() throws ContentProviderException
    {
        // The cursor is left unchanged; after the caches are cleared, the next row access lists
        // the folder again.
        m_rowCache.clear();
        m_idToIndexCache.clear();
        folderFeedList = null;
    }

    public void setAutoRefresh(boolean autorefresh)
            throws ContentProviderException
    {
        m_autoRefresh = autorefresh;

    }

    public void setNeedRefresh(boolean needRefresh)
    {
        m_needsRefresh = needRefresh;
    }

    public boolean supportsAutoRefresh()
    {
        return true;
    }

    public String getRowId()
    {
        if (!isRowAvailable())
        {
            return null;
        }

        // getCurrentRow cannot be null here because isRowAvailable passed and the caches were just
        // loaded by getRowCount.
        CAFEventFeedEntry node = (CAFEventFeedEntry) getCurrentRow();
        return getUniqueId(node);
    }

    public boolean isAddressable()
    {
        return true;
    }

    public void setRowById(String id)
    {
        // The cursor is cleared first so a null or unknown id leaves no row selected.
        m_index = -1;
        if (id == null)
        {
            return;
        }

        Integer index = m_idToIndexCache.get(id);
        if (index == null && folderFeedList == null)
        {
            // the cache is not filled yet, so load all feed entries
            // of the folder to build it.
            loadFeeds();
            index = m_idToIndexCache.get(id);
        }
        // When the folder was already loaded and the id is absent, no reload is attempted and the
        // cursor stays at -1.
        if (index != null)
        {
            setRowIndex(index.intValue());
        }
    }

    protected String getUniqueId(CAFEventFeedEntry temp)
    {
        // The same key feeds m_idToIndexCache and getRowId, so ids passed to setRowById must come
        // from this method.
        return temp.getId();
    }

    public ISortInfo getSort()
    {
        return m_sortInfo;
    }

    public void setSort(ISortInfo sortInfo)
    {
        ISortInfo oldSort = m_sortInfo;
        m_sortInfo = sortInfo;
        // Assigning the new sort before refresh means the reload sorts by it; setting an equal
        // sort keeps the cached rows.
        if (!EqualsUtil.areEqual(oldSort, sortInfo))
        {
            // Sort has changed, lets clear out our cache
            this.refresh();
        }
    }
}
