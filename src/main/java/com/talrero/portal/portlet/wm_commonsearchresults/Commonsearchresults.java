package com.talrero.portal.portlet.wm_commonsearchresults;

import com.talrero.caf.common.StringTools;
import com.talrero.common.search.IQueryAwareSearchResultInfo;
import com.talrero.common.search.ISearchContext;
import com.talrero.common.search.ISliceableSearchContext;
import com.talrero.common.search.mechanics.ISearchAndFilterMechanics;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.common.search.results.IResultColumnInfo;
import com.talrero.common.search.results.ISearchResultInfo;
import com.talrero.common.search.results.ITableOrTreeSearchResultInfo;
import com.talrero.common.search.results.ITreeSearchResultInfo;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.framework.portlet.beans.BasicPortletBean;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.portlet.wm_commonsearchresults.resources.CommonsearchresultsResources;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.impl.BasePortletBean;
import com.talrero.portal.service.portlet.info.IPortletPropertyGroupInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.rtl.util.DynamicExpressionTools;
import com.talrero.rtl.util.DynamicTableTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Commonsearchresults extends JspPortletBean
{
    // Define a strong version id for serializable implementations
    private static final long serialVersionUID = -4600673197122622967L;
    
    /**
     * Context or portlet.  May be either the context object, or an URI pointing to the context object.
     */
	public static final String PROPERTY_SEARCHCONTEXTPORTLET = "searchContextPortlet";
	
    /**
	 * The query to execute.
	 */
	public static final String PROPERTY_SEARCHQUERY = "searchQuery";

	/** 
	 * Number of results to display in the loader view.
	 */
	public static final String PROPERTY_RESULTSPERPAGE = "pageSize";
	
	/**
	 * Comma separated list of row ids to automatically select on the first view
	 * of results.  Unlike selectedRows property of dataviewer, this property
	 * will automatically include ids that are in the search results.
	 */
	public static final String PROPERTY_AUTOSELECTROWIDS = "autoSelectRowIds";

	/**
	 * Property used to configure the initial view of the search results.  This
	 * should be set to the default view to show under the "show results as..." 
	 * selection (e.g. table or tree).
	 */
	public static final String PROPERTY_INITIALDISPLAYPORTLET = "initialDisplayPortlet";
	
	/**
	 * Return The number of rows to display initially.
	 */
    public static final String PROPERTY_INITIALPAGESIZE = "initialPageSize";
	
	/**
	 * Property used to initially sort by the specified column.
	 */
	public static final String PROPERTY_INITIALSORTBY = "initialSortBy";

    /**
     * Property used to sort descending or ascending.
     */
    public static final String PROPERTY_INITIALSORTORDER = "initialSortOrder";
	
	/**
	 * The indices of the columns that are initially visible.
	 */
    public static final String PROPERTY_INITIALCOLUMNDISPLAY = "initialColumnDisplay";
	
    /**
     * Should the "view results as" drop down be shown, which allows the user
     * to choose between tree and table views (if both are available)?
     * Default value is "false".
     */
    public static final String PROPERTY_SHOWVIEWRESULTSASSELECTION = "showViewResultsAsSelection";

    /**
     * Should the user be allowed to choose which columns are shown?  Defaults
     * to "true".
     */
    public static final String PROPERTY_SHOWCOLUMNDISPLAYSELECTION = "showColumnDisplaySelection";
    
    /**
     * Used internally to hold the currently active portlet.
     */
    public static final String PROPERTY_CURRENTDISPLAYPORTLET = "currentDisplayPortlet";
    
    /**
     * Want to display the "Display Options" button by default?
     */
    public static final String PROPERTY_SHOWDISPLAYOPTIONSBUTTON = "showDisplayOptionsButton";
    
    public static final String PROPERTY_TITLEBAR_SHOW_ADD_TO_HOME = "titlebar_show_add_to_home";
    public static final String PROPERTY_TITLEBAR_SHOW_DISPLAY_OPTIONS = "titlebar_show_display_options";
    
    /**
     * The internal search context we're using to get results.
     */
    private ISearchContext searchContext = null;
    
    @Override
    public void release()
    {
    	super.release();
        // Drops the cached context so a reused bean resolves and wires it again on its next use.
        this.searchContext = null;
    }
    
    /**
     * Calculate which, if any rows should be automatically selected by data viewer.
     * This is accomplished by looking at the rowIds property
     * and seeing which ones, if any, are present in the search results provided.
     * 
     * @param rowIdExpression The row id expression used to retrieve the id for a given row, if present.
     * @param searchResults The search results from which ids would be checked.
     * @return String representing the list of automatically selected rows.
     * @throws PortalException
     */
    public String calculateAutoSelectedRows(String rowIdExpression, Collection<?> searchResults) throws PortalException
    {
    	/*
    	 * If the data viewer already has a list of selected rows, keep it.
    	 */
        BasicPortletBean contextPortlet = (BasicPortletBean)getSearchContext();
        // A selection the context already holds always wins over auto-selection, even when it is
        // an empty string.
        String selectedRows = contextPortlet.getPropertyAsString("selectedRows", null);
        if (selectedRows != null) {
        	return selectedRows;
        }
    	
    	List<Object> autoCheckRowIdList = new ArrayList<Object>();
    	List<String> rowIdList = ListTools.stringToList(getAutoSelectRowIds());
    	
    	// Returns null when there are no results or no configured ids; with both present it
    	// returns the matching ids, possibly as an empty list string.
    	if (searchResults.size()>0 && rowIdList.size() > 0)
    	{
    		Iterator<?> it = searchResults.iterator();
    		while (it.hasNext())
    		{
    			Object targetObj = it.next();
    			// Each row's id comes from the row id expression evaluated against that row;
    			// matching is by equals() against the configured strings, so only ids that
    			// evaluate to equal strings are selected.
    			Object value = DynamicExpressionTools.evaluate(rowIdExpression, targetObj, getURI(), getPortletContext(), getRequest());
       			if (rowIdList.contains(value))
    			{
    				// A result row that yields the same id twice adds it twice; the order follows
    				// the result iteration.
    				autoCheckRowIdList.add(value);
    			}
    		}
        	
    		// Save off the auto checked row ids
    		return ListTools.listToString(autoCheckRowIdList);
    	}
        
        return null;
    }

    /**
     * Verify configuration of the component.
     * @throws PortalException
     */
    public void validateConfiguration() throws PortalException
    {
        validateProperty(PROPERTY_SEARCHCONTEXTPORTLET);

        Object searchContextPortlet = getSearchContextPortlet();
        // A context object is accepted directly. Strings and IURIs must resolve to a portlet bean
        // that implements ISearchContext, and any other type is rejected with the same message as
        // an unresolved URI.
        if (!(searchContextPortlet instanceof ISearchContext))
        {
            IURI portletURI = null;
            if ( searchContextPortlet instanceof String)
            {
                portletURI = PortalSystem.getPortalSystem().acquireURI((String)searchContextPortlet);
            }
            else if (searchContextPortlet instanceof IURI)
            {
                portletURI = (IURI)searchContextPortlet;
            }
            else
            {
                throw new PortalException(getPortletInfo().getResourceBundleClass(), "POP.012.0001.wm_commonsearchresults", new Object[] {searchContextPortlet} );
            }
            if (portletURI != null)
            {
                IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
                // Validation loads the bean through the portlet provider without resolving wiring,
                // unlike getSearchContext().
                IPortletBean portletBean = pp.getPortletBean(portletURI, getPortletContext().getUserID());
                if (!(portletBean instanceof ISearchContext))
                {
                    throw new PortalException(getPortletInfo().getResourceBundleClass(), "POP.012.0002.wm_commonsearchresults" );
                }
            }
            else
            {
                throw new PortalException(getPortletInfo().getResourceBundleClass(), "POP.012.0001.wm_commonsearchresults", new Object[] {searchContextPortlet} );
            }
        }
    }
    
    /**
     * Get the ISearchContext object that is wired to this instance.
     * @return ISearchContext
     * @throws PortalException
     */
    public ISearchContext getSearchContext() throws PortalException
    {
        // The resolved context is cached in the field until release() clears it, so the property
        // is read and wired only once per lifecycle.
        if (searchContext==null)
        {
            Object searchContextPortlet = getSearchContextPortlet();
            if (searchContextPortlet instanceof ISearchContext)
            {
                searchContext = (ISearchContext)searchContextPortlet;
            }
            else
            {
                // get the portlet and wire it
                IURI portletURI = null;
                // The property may hold a URI string, an IURI or the context itself. Any other
                // type, or a portlet that is not an ISearchContext, leaves the field null, and
                // null is returned.
                if ( searchContextPortlet instanceof String)
                {
                    portletURI = PortalSystem.getPortalSystem().acquireURI((String)searchContextPortlet);
                }
                else if (searchContextPortlet instanceof IURI)
                {
                    portletURI = (IURI)searchContextPortlet;
                }
                if (portletURI != null)
                {
                    IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
                    IPortletMechanics portletMechanics = (IPortletMechanics)mechManager.getMechanics(portletURI);
                    IPortletBean portletBean = portletMechanics.getPortletBean(portletURI, getPortletContext().getUserID());
                    if (portletBean instanceof ISearchContext)
                    {
                        // The target portlet's wiring is resolved in this portlet's context before
                        // it is cached, so its own wired properties are available to callers.
                        portletMechanics.resolveWiring(getPortletContext(), portletBean);
                        this.searchContext = (ISearchContext)portletBean;
                    }
                }
            }
        }
        
        return searchContext;
    }
    
    /**
     * Returns the URI of the search context.
     * 
     * @return The search context URI.
     * @throws PortalException
     */
    public String getSearchContextUri() throws PortalException
    {
    	Object searchContextPortlet = getSearchContextPortlet();
    	
    	// A portlet bean is reported by its own URI; anything else, including null, goes through
    	// String.valueOf, so null becomes "null".
    	if (searchContextPortlet instanceof BasePortletBean)
    		return ((BasePortletBean)searchContextPortlet).getURI().toString();
    	
    	return String.valueOf(searchContextPortlet);
    }
    
    /**
     * Get the search results object.
     * @return Collection of search results returned by the search context.
     */
    public Collection<?> getSearchResults() throws PortalException
    {
        IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        ISearchAndFilterMechanics mech = (ISearchAndFilterMechanics) mechManager.getMechanics(getURI());

        ISearchContext searchContext = getSearchContext();
        // Sliceable contexts get one page at a time. Start, sort and order are read from the
        // context's properties under the current view name as a prefix (for example "tablestart"),
        // and start falls back to "1".
        if (searchContext instanceof ISliceableSearchContext)
        {
            Map<String, Object> pagingParams = new HashMap<String, Object>();
            
            BasePortletBean contextPortletBean = (BasePortletBean)getSearchContext();
            
            // The view name is read from the search context's "view" property here, while the sort
            // and order defaults below use this bean's own "view" property.
            String viewName = contextPortletBean.getPropertyAsString("view");
            
            pagingParams.put("start", contextPortletBean.getPropertyAsString(viewName + "start", "1"));
            pagingParams.put("pageSize", getResultsPerPage());
            pagingParams.put("sort", contextPortletBean.getPropertyAsString(viewName + "sort", getInitialSortExpression()));
            pagingParams.put("order", contextPortletBean.getPropertyAsString(viewName + "order", getInitialOrderExpression()));
            
            return mech.getSliceableSearchResults((ISliceableSearchContext)searchContext, getSearchQuery(), pagingParams);
        }
        else
        {
	        // Non-sliceable contexts return the whole result set through the mechanics cache,
	        // keyed by this bean's controller.
	        return mech.getCachedSearchResults(searchContext, getSearchQuery(), getControllerBean());
        }
    }

    /**
     * Get the exceptions as a string. Will return an empty string if no exception.
     *
     * @return empty string or the exceptions as string
     * @throws PortalException
     */
    public String getExceptions() throws PortalException
    {
        // This reads the cached searchContext field rather than calling getSearchContext(), so it
        // returns "" until the context has been resolved by another call during this bean's
        // lifetime.
        if (searchContext instanceof ISliceableSearchContext)
        {
            ISliceableSearchContext iSliceableSearchContext = (ISliceableSearchContext) searchContext;
            Map<String,String> map = iSliceableSearchContext.getExceptions();
            if (!map.isEmpty())
            {
                // Only the keys of the exception map go into the localized warning, in the form of
                // the key set's toString.
                String warnMsg = PortalSystem.localizeMessage(CommonsearchresultsResources.class, "POP.012.0004.wm_commonsearchresults", new Object[]{map.keySet().toString()}, false);
                return warnMsg;
            }
        }
        return "";
    }

    /**
     * Get the search result info.
     * @return a new object instance for search results info for query aware search context otherwise return the instance of ISearchResultInfo.
     * @throws PortalException
     */
    public ISearchResultInfo getSearchResultInfo() throws PortalException
    {
        ISearchContext searchContext = getSearchContext();
        // Query-aware contexts build their result info for the current query; others return a
        // fixed info.
        if (searchContext instanceof IQueryAwareSearchResultInfo)
        {
            IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
            ISearchAndFilterMechanics mech = (ISearchAndFilterMechanics) mechManager.getMechanics(getURI());
            ISearchQuery searchQuery = mech.buildSearchQuery(getSearchQuery());
            return ((IQueryAwareSearchResultInfo) searchContext).getSearchResultInfo(searchQuery);
        }
        return searchContext.getSearchResultInfo();
    }


    
    /**
     * Set the URI that represents the context portlet to use for data.
     * 
     * @param value URI of the search context portlet.
     */
    public void setSearchContextPortlet(String value)
    {
        setProperty(PROPERTY_SEARCHCONTEXTPORTLET, value);
    }
    
    /**
     * Return the context object or URI holding the context object that holds the search results
     * to manipulate.
     * 
     * @return One of IURI or ISearchContext.
     * @throws PortalException
     */
    public Object getSearchContextPortlet() throws PortalException
    {
        return getProperty(PROPERTY_SEARCHCONTEXTPORTLET);
    }
    
    /**
     * Set the query to use.
     * @param value
     */
    public void setSearchQuery(String value)
    {
        setProperty(PROPERTY_SEARCHQUERY, value);
    }

    /**
     * Get the query to use.
     * @return
     * @throws PortalException
     */
    public String getSearchQuery() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_SEARCHQUERY, null);
        if (StringTools.isEmpty(strValue))
            return null;
        return strValue;
    }
    
    /** 
	 * Set the number of results per page that should be displayed
	 * by the table viewer
	 */
	public void setResultsPerPage(String value)
	{
		setProperty(PROPERTY_RESULTSPERPAGE, value);
	}
	
	/** 
	 * Get the number of results per page that should be displayed
	 * by the table viewer
	 * @return Return The number of rows to display.
	 * @throws PortalException
	 */
	public Integer getResultsPerPage() throws PortalException
	{
        // Cast to BasePortletBean: the wired search context must be a portlet bean, otherwise this
        // throws ClassCastException.
        BasePortletBean contextPortletBean = (BasePortletBean)getSearchContext();
        
        int defaultPageSize = getPropertyAsInt(PROPERTY_INITIALPAGESIZE, -1);
        
        // A per-page size stored on the search context wins. Otherwise initialPageSize is used,
        // and -1 when neither is set; the final value comes from DynamicTableTools for this
        // portlet context.
        return new Integer(DynamicTableTools.getPageSize(getPortletContext(), contextPortletBean.getPropertyAsInt(PROPERTY_RESULTSPERPAGE, defaultPageSize)));
	}
	
    public void doInlineAction() throws PortalException
    {
        IPortletBean srchContext = (IPortletBean)getSearchContext();
        
    	Object rows = srchContext.getProperty("selectedRows");
    	
    	// Setting the property to null first, then to the list form, makes the controller store a
    	// fresh value instead of merging with what it held.
    	srchContext.getControllerBean().setProperty("selectedRows", null);
    	srchContext.getControllerBean().setProperty("selectedRows", ListTools.objectToList(rows));
    	
    	IPortletURL renderURL = createRenderUrl();
    	// The selectedRows parameter is stripped from the context's URL so the stored selection is
    	// not overwritten on the next render.
    	renderURL.addPortletURL(srchContext.getURI()).removeParameter("selectedRows");

    	getControllerBean().setReturnUrl(renderURL.toString());
    }
    
    public void doPopupAction() throws PortalException
    {
        IPortletURL renderURL = createRenderUrl();
        // The empty-URI portlet URL carries the blank shell for the popup layout.
        IPortletURL baseURL = renderURL.addPortletURL(new URI(""));
        baseURL.setParameter("shell", "shell.blank");
        
        renderURL.setPortletLayout("popupaction");
        
        IPortletBean srchContext = (IPortletBean)getSearchContext();
        
        Object rows = srchContext.getProperty("selectedRows");
        
        srchContext.getControllerBean().setProperty("selectedRows", null);
        srchContext.getControllerBean().setProperty("selectedRows", ListTools.objectToList(rows));
        
        renderURL.addPortletURL(srchContext.getURI()).removeParameter("selectedRows");
        
        getControllerBean().setReturnUrl(renderURL.toString());
    }
    
    public void doMaximizedAction() throws PortalException
    {
        IPortletBean srchContext = (IPortletBean)getSearchContext();
        
    	Object rows = srchContext.getProperty("selectedRows");
    	
    	srchContext.getControllerBean().setProperty("selectedRows", null);
    	srchContext.getControllerBean().setProperty("selectedRows", ListTools.objectToList(rows));
    	
    	IPortletURL renderURL = createRenderUrl();
    	renderURL.addPortletURL(srchContext.getURI()).removeParameter("selectedRows");

    	getControllerBean().setReturnUrl(renderURL.toString());
    }
    
	/**
	 * The list of rowIds that should be automatically selected on load.
	 * @param value Comma separated list of row ids.
	 */
    public void setAutoSelectRowIds(String value)
    {
        setProperty(PROPERTY_AUTOSELECTROWIDS, value);
    }

    /**
     * The list of rowIds that should be automatically selected on load.
     * @return Comma separated list of row ids.
     * @throws PortalException
     */
    public String getAutoSelectRowIds() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_AUTOSELECTROWIDS, null);
        if (StringTools.isEmpty(strValue))
            return null;
        return strValue;
    }

    /**
     * Returns the URL that represents where this dialog is going to finish to.
     */
    public String calculateFinishUrl() throws PortalException
    {
        // return my URL
        IPortletURL url = createRenderUrl();
        url.setPortletLayout("searchresults");
        // pca_p is removed once before and once after the context URL is added, since adding that
        // URL may set it again.
        url.removeParameter("pca_p");
        url.removeParameter("wmp_ws");
        url.removeParameter("wmp_pm");
        
        // The finish URL leads back to this results layout with the context's own finishUrl and
        // selectedRows removed, so returning does not loop or reapply an old selection.
        IPortletURL contextUrl = url.addPortletURL(PortalSystem.getPortalSystem().acquireURI(getSearchContextUri()));        
        contextUrl.removeParameter("finishUrl");
        contextUrl.removeParameter("selectedRows");
        
        url.removeParameter("pca_p");
        
        ((IPortletBean)getSearchContext()).getControllerBean().setProperty("finishUrl", url);
        return url.toString();
    }
    
    /**
     * Returns the list of available property names for controller bean that reflect the properties of the search context portlet.
     */
    public List<String> getSearchContextSessionPropertyNames() throws PortalException
    {
        List<String> propList = new ArrayList<String>();
        Iterator<?> it = ((IPortletBean)getSearchContext()).getPortletInfo().getPropertyInfos();
        while (it.hasNext())
        {
            IPortletPropertyInfo propInfo = (IPortletPropertyInfo)it.next();
            // Only properties whose type is 16 are listed; finishUrl and cancelUrl are always left
            // out.
            if (propInfo.getType() != 16)
                continue;
            if ("finishUrl".equals(propInfo.getName()) || "cancelUrl".equals(propInfo.getName()))
                continue;
                
            propList.add(propInfo.getName());
        }
        
        return propList;
    }
    
    /**
     * Checks if valid search query string is set.
     * @return True if query string is valid; False otherwise.
     */
    public boolean hasSearchQuery() throws PortalException
    {
        return !StringTools.isEmpty(getSearchQuery());
    }
    
    /**
     * Sets the portlet that is used to display search results.
     * 
     * @param value URI of the portlet used for displaying search results.
     */
    public void setInitialDisplayPortlet(String value)
    {
        setProperty(PROPERTY_INITIALDISPLAYPORTLET, value);
    }
    
    /**
     * Returns the URI of the portlet used for displaying search results.
     * @return Search results display portlet URI.
     * @throws PortalException
     */
    public String getInitialDisplayPortlet() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_INITIALDISPLAYPORTLET, null);
        if (StringTools.isEmpty(strValue))
        {
            return null;
        }
        return strValue;
    }

    /**
	 * Set the initial number of rows to display.
     * @param value the initial page size value.
     */
    public void setInitialPageSize(String value)
    {
        setProperty(PROPERTY_INITIALPAGESIZE, value);
    }

    /**
	 * Return the initial number of rows to display.
     * @return initial page size value.
     */
    public String getInitialPageSize() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_INITIALPAGESIZE, null);
        if (StringTools.isEmpty(strValue))
        {
            return null;
        }
        return strValue;
    }

    /**
     * Sets the column to sort by.
     * 
     * @param value Column to sort by.
     */
    public void setInitialSortBy(String value)
    {
        setProperty(PROPERTY_INITIALSORTBY, value);
    }
    
    /**
     * Returns the index of the column to sort by.
     * @return Index of the column to sort by, or -1 if not set.
     * @throws PortalException
     */
    public int getInitialSortBy() throws PortalException
    {
        return getPropertyAsInt(PROPERTY_INITIALSORTBY, -1);
    }
    
    /**
     * Set the sort order for the column to sort by.
     * @param value Sort order.
     */
    public void setInitialSortOrder(String value)
    {
        setProperty(PROPERTY_INITIALSORTORDER, value);
    }
    
    /**
     * Returns the sort order for the column to sort by.
     * @return Sort order, "ascending" by default.
     * @throws PortalException
     */
    public String getInitialSortOrder() throws PortalException
    {
        return getPropertyAsString(PROPERTY_INITIALSORTORDER, "ascending");
    }
    
    /**
     * Set the columns to display initially.
     */
    public void setInitialColumnDisplay(String value)
    {
        setProperty(PROPERTY_INITIALCOLUMNDISPLAY, value);
    }
    
    /**
     * Returns the indices of columns to display initially.
     */
    public String getInitialColumnDisplay() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_INITIALCOLUMNDISPLAY, null);
        if (StringTools.isEmpty(strValue))
        {
            // When nothing is configured, every column is visible: with three columns this yields
            // the list "0", "1", "2".
            return ListTools.listToString(getAvailableResultColumnIndicies());
        }
        return strValue;
    }

    /**
     * Return the titles for the result columns that are available for display.  
     */
    public List<String> getAvailableResultColumnTitles() throws PortalException
    {
        List<String> titlesList = new ArrayList<String>();
        ISearchContext srchContext = getSearchContext();
        ISearchResultInfo resultInfo = srchContext.getSearchResultInfo();
        IResultColumnInfo[] cols = resultInfo.getResultColumnInfos();
        for (int i=0; i<cols.length; i++)
        {
            titlesList.add(cols[i].getTitle());
        }
        return titlesList;
    }
    
    /**
     * Return the index values for the result columns that are available for display.  
     */
    public List<String> getAvailableResultColumnIndicies() throws PortalException
    {
        List<String> valuesList = new ArrayList<String>();
        ISearchContext srchContext = getSearchContext();
        ISearchResultInfo resultInfo = srchContext.getSearchResultInfo();
        IResultColumnInfo[] cols = resultInfo.getResultColumnInfos();
        for (int i=0; i<cols.length; i++)
        {
            // Indices are positions in the result column array, matching what
            // getVisibleResultColumns parses.
            valuesList.add(String.valueOf(i));
        }
        return valuesList;
    }
    
    /**
     * Get the titles for columns that are sortable.  
     */
    public List<String> getAvailableSortableColumnTitles() throws PortalException
    {
        List<String> titlesList = new ArrayList<String>();
        ISearchContext srchContext = getSearchContext();
        ISearchResultInfo resultInfo = srchContext.getSearchResultInfo();
        IResultColumnInfo[] cols = resultInfo.getResultColumnInfos();
        for (int i=0; i<cols.length; i++)
        {
            // A column is sortable only if it has a non-empty sort key; indices keep their
            // positions in the full column array.
            if (!StringTools.isEmpty(cols[i].getSortKey()))
            {
                titlesList.add(cols[i].getTitle());
            }
        }
        return titlesList;
    }
    
    /**
     * Get the index values for columns that are sortable.  
     */
    public List<String> getAvailableSortableColumnIndices() throws PortalException
    {
        List<String> valuesList = new ArrayList<String>();
        ISearchContext srchContext = getSearchContext();
        ISearchResultInfo resultInfo = srchContext.getSearchResultInfo();
        IResultColumnInfo[] cols = resultInfo.getResultColumnInfos();
        for (int i=0; i<cols.length; i++)
        {
            if (!StringTools.isEmpty(cols[i].getSortKey()))
            {
                valuesList.add(String.valueOf(i));
            }
        }
        return valuesList;
    }
    
    public String getViewName()
    {
        return getPropertyAsString("view", "");
    }
    
    public String getInitialOrderExpression() throws PortalException
    {
        String viewName = getViewName();
        
        // A sort order stored on the context's controller for this view overrides the configured
        // initial order.
        String sortOrder = (String) ((BasicPortletBean)getSearchContext()).getControllerBean().getProperty(viewName + "order");

        if (sortOrder == null)
            sortOrder = getInitialSortOrder();
        
        return sortOrder;
    }
    
    /**
     * Returns the keySpec portion of the sort expression.
     * 
     * @return The key spec for the sort expression.
     * @throws PortalException
     */
    public String getInitialSortExpression() throws PortalException
    {
    	String viewName = getViewName();
        
        // A sort key stored on the controller for this view wins. Otherwise the initialSortBy
        // index selects a column's sort key; -1 or an index past the last column gives null.
        String sortValue = (String) ((BasicPortletBean)getSearchContext()).getControllerBean().getProperty(viewName + "sort");

        if (sortValue == null)
        {
	        int sortColIndex = getInitialSortBy();
	        
	        if (sortColIndex != -1)
	        {
		        IResultColumnInfo[] colInfos  = getSearchContext().getSearchResultInfo().getResultColumnInfos();
		        if ( sortColIndex < colInfos.length)
		        {
		        	sortValue = colInfos[sortColIndex].getSortKey();
		        }
	        }
        }
        
    	return sortValue;
    }
    
    public String getInitialPageSizeExpression() throws PortalException
    {
        String viewName = getViewName();
        
        String pageSizeValue = (String) ((BasicPortletBean)getSearchContext()).getControllerBean().getProperty(viewName + "pageSize");

        // Page size comes from the first source that is set: the context controller's per-view
        // "pageSize" value, then initialPageSize, then the resolved results-per-page value.
        if (pageSizeValue == null)
        {
        	pageSizeValue = getInitialPageSize();
        }
        
        // An empty string from the controller or from initialPageSize also falls through to the
        // results-per-page value.
        if (StringTools.isEmpty(pageSizeValue))
        {
        	pageSizeValue = String.valueOf(getResultsPerPage());
        }
        
        // Convert a -1 to 999999
        if ("-1".equals(pageSizeValue))
        {
            pageSizeValue = "999999";
        }
        
    	return pageSizeValue;
    }

    public IResultColumnInfo[] getVisibleResultColumns(ISearchResultInfo resultInfo) throws PortalException
    {
        // First get all the result columns
        List<IResultColumnInfo> visibleColumns = new ArrayList<IResultColumnInfo>();
        IResultColumnInfo[] allColumns = resultInfo.getResultColumnInfos();

        // Extract the requested visible column indices from the initialColumnDisplay property.
        String[] cols = StringTools.getArrayFromCsvString(getInitialColumnDisplay());

        // For each of the indices in initialColumnDisplay, find the column at that index
        // and if found, add it to the list of visible results columns
        for (int i=0; i<cols.length; i++)
        {
        	// Each entry must be an integer, or parseInt throws. Indices past the end are skipped,
        	// and the column order follows the configured list, duplicates included.
        	int colIndex = Integer.parseInt(cols[i]);
            if (colIndex < allColumns.length)
                visibleColumns.add(allColumns[colIndex]);
        }

        return visibleColumns.toArray(new IResultColumnInfo[visibleColumns.size()]);
    }
    
    public double calculateColumnScaleFactor(IResultColumnInfo[] visibleColumns)
    {
        double scaleFactor = 1;
        int columnPercentageTotal = 0;
        for (int i=0; i<visibleColumns.length; i++)
        {
            String widthStr = visibleColumns[i].getWidth();
            // Only widths ending in "%" count toward the total; pixel or other widths are left out
            // of the scaling.
            if (widthStr.endsWith("%"))
            {
                // The text before the "%" must be a plain integer, or parseInt throws
                // NumberFormatException.
                columnPercentageTotal += Integer.parseInt(widthStr.substring(0, widthStr.length()-1));
            }
        }
        if (columnPercentageTotal != 100 && columnPercentageTotal != 0)
        {
            // Percentages are stretched or shrunk to add up to 100. Example: 30%, 30% and 20%
            // total 80, so the factor is 100/80 = 1.25. A total of 0 (no percentage widths) or
            // exactly 100 keeps the factor at 1, which also avoids dividing by zero.
            scaleFactor = 100.0/columnPercentageTotal;
        }
        return scaleFactor;
    }
    
    public String getScaledColumnWidth(IResultColumnInfo columnInfo, double scaleFactor)
    {
        String widthStr = columnInfo.getWidth();
        if (widthStr.endsWith("%"))
        {
            int width = Integer.parseInt(widthStr.substring(0, widthStr.length()-1));
            // The compound assignment narrows back to int, so the scaled width is truncated, not
            // rounded: 30% with factor 1.25 gives 37.5, written as 37%.
            width *= scaleFactor;
            
            return String.valueOf(width)+"%";
        }
        
        return widthStr;
    }
    
    /**
     * Save the properties of the "userDisplayOptions" property group as
     * user options of this portlet.
     */
    public void doUpdateUserSearchOptions() throws PortalException 
    {
        // get the updateProperties command
        ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
        
        IContext context = getPortletContext();
        ITraits oldTraits = context.getTraits();
        try {
	        // The update runs with access-free traits so the user's own options can be saved; the
	        // finally block always restores the previous traits, even when the command fails.
	        context.setTraits(Traits.ACCESS_FREE_TRAITS);
	        ICommand updatePropertiesCommand = commandManager.getCommand(context, "updateProperties", getURI());
	        
	        Map<String, Object> properties = new HashMap<String, Object>();
	
	        properties.put("resourceURI", getURI());

	        // add fields from property group
	        IPortletPropertyGroupInfo groupInfo = getPortletInfo().getPropertyGroupInfo("userDisplayOptions");
	        // Without a "userDisplayOptions" group, only the resource URI is sent.
	        if (groupInfo != null) 
	        {
	            Iterator<?> it = groupInfo.getPropertyInfos();
	            while(it.hasNext()) 
	            {
	            	IPortletPropertyInfo propInfo = (IPortletPropertyInfo)it.next();
	                properties.put(propInfo.getName(), getPropertyAsString(propInfo.getName()));
	            }
	        }
	        
	        ICommandBean commandBean = updatePropertiesCommand.createBean(context, properties);
	        updatePropertiesCommand.handle(getPortletContext(), commandBean);
	                    
	        // return to results page
	        IPortletURL renderURL = createRenderUrl();
	        // Parameters are cleared so the return URL shows the results layout without the
	        // submitted options.
	        renderURL.clearParameters();
	        renderURL.setPortletLayout("searchresults");

	        getControllerBean().setReturnUrl(renderURL.toString());
        } finally 
        {
        	context.setTraits(oldTraits);
        }
    }

    /**
     * The property value to tell portlet the view as option should be shown.
     * @param value
     */
    public void setShowViewResultsAsSelection(String value)
    {
        setProperty(PROPERTY_SHOWVIEWRESULTSASSELECTION, value);
    }
    
    /**
     * The property value to tell portlet the view as option should be shown.  Defaults
     * to "false".
     * @throws PortalException
     */
    public boolean getShowViewResultsAsSelection() throws PortalException
    {
        return getPropertyAsBoolean(PROPERTY_SHOWVIEWRESULTSASSELECTION, false);
    }
    
    /**
     * The property value to tell the portlet the column display option should be shown.
     * @param value
     */
    public void setShowColumnDisplaySelection(String value)
    {
        setProperty(PROPERTY_SHOWCOLUMNDISPLAYSELECTION, value);
    }
    
    /**
     * Returns whether or not the view can change between table/tree and table-only.
     * @return
     * @throws PortalException
     */
    public boolean canChangeViewResultsAs() throws PortalException
    {
        // genuine table/tree style ISearchResultInfo instances can change the view
        if (getSearchContext().getSearchResultInfo() instanceof ITableOrTreeSearchResultInfo)
            return getShowViewResultsAsSelection();
        
        // all other cases cannot
        return false;
    }
    
    /**
     * Returns whether the caller should show a prompt for changing the columns being displayed.
     * 
     * @return True if display option is to be shown.
     * @throws PortalException
     */
    public boolean getShowColumnDisplaySelection() throws PortalException
    {
        return getPropertyAsBoolean(PROPERTY_SHOWCOLUMNDISPLAYSELECTION, true);
    }
    
    /**
     * Returns the URI of the portlet that should be used to display the search results.
     * 
     * @return
     * @throws PortalException
     */
    public String getActiveDisplayPortletURI() throws PortalException
    {
        // check current display (as this represents the end users
        // chosen display)
        String portletURI = null;
        // A chosen display is honored only when the result info supports both table and tree and
        // the selector is enabled. Otherwise the choice follows the result info type.
        if (canChangeViewResultsAs())
        {
            portletURI = getCurrentDisplayPortlet();
            
            // check initial (as this represents the default behaviour if
            // the end user hasn't had access to the relevant flipper):
            if (StringTools.isEmpty(portletURI))
                portletURI = getInitialDisplayPortlet();
        }
        // ...otherwise we must be able to make some use of ISearchResultInfo:
        else
        {
            ISearchResultInfo resultInfo = getSearchContext().getSearchResultInfo();
            if (resultInfo instanceof ITreeSearchResultInfo)
                portletURI = "portlet.tree";
            else
                portletURI = "portlet.table";
        }
        
        return portletURI;
    }
    
    /**
     * Sets the currently active display portlet. Note this will override 
     * {@link #getInitialDisplayPortlet()}.
     * 
     * @param value
     */
    public void setCurrentDisplayPortlet(String value)
    {
        setProperty(PROPERTY_CURRENTDISPLAYPORTLET, value);
    }
    
    /**
     * Returns the URI of the relevant display portlet - or null if it
     * hasn't been set.
     * 
     * @return
     * @throws PortalException
     */
    public String getCurrentDisplayPortlet() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_CURRENTDISPLAYPORTLET, null);
        if (StringTools.isEmpty(strValue))
            return null;
        return strValue;
    }
    
    /**
     * Returns the text to display on the "view results as" button, given
     * the current display portlet.
     * @return
     * @throws PortalException
     */
    public String getViewAsButtonText() throws PortalException
    {
        String active = getActiveDisplayPortletURI();
        // The button offers the opposite of the active view: "tree" while a table is shown,
        // "table" otherwise.
        if ("portlet.table".equals(active))
            return localizeMessage("search.results.view_as_tree.button", null, false);
        return localizeMessage("search.results.view_as_table.button", null, false);
    }
    
    public String getViewAsButtonToggleURL() throws PortalException
    {
        IPortletURL url = createRenderUrl();
        url.clearParameters();
        
        String active = getActiveDisplayPortletURI();
        // The toggle URL switches to the other portlet, and any non-table value switches to the
        // table.
        if ("portlet.table".equals(active))
        {
            url.setParameter("currentDisplayPortlet", "portlet.tree");
        }
        else
        {
            url.setParameter("currentDisplayPortlet", "portlet.table");
        }
        
        return url.toString();
    }
    
    /**
     * Sets whether the "Display Options" button should be shown to the user.
     * @param value
     */
    public void setShowDisplayOptionsButton(String value)
    {
        setProperty(PROPERTY_SHOWDISPLAYOPTIONSBUTTON, value);
    }
    
    /**
     * The property value to tell portlet the Display Options should be shown.  Defaults
     * to "false".
     * @throws PortalException
     */
    public boolean getShowDisplayOptionsButton() throws PortalException
    {
        return getPropertyAsBoolean(PROPERTY_SHOWDISPLAYOPTIONSBUTTON, false);
    }
    
    /**
     * Returns whether the ISearchResultInfo is purely in treeview.
     * "Mixed mode" can be used if it supports ITableOrTreeSearchResultInfo -
     * otherwise it is deemed to returns based off whether it supports
     * ITreeSearchResultInfo.
     * 
     * @return
     * @throws PortalException
     */
    public boolean isPureTreeView() throws PortalException
    {
        ISearchResultInfo resultInfo = getSearchContext().getSearchResultInfo();
        // Mixed table-or-tree info is checked first, since it may also implement the tree
        // interface.
        if (resultInfo instanceof ITableOrTreeSearchResultInfo)
            return false;
        if (resultInfo instanceof ITreeSearchResultInfo)
            return true;
        return false;
    }
    
    /**
     * Determines whether there are configurable display options available.
     * 
     * @return
     * @throws PortalException
     */
    public boolean hasConfigurableDisplayOptions() throws PortalException
    {
        // first for the "view as" option:
        if (canChangeViewResultsAs())
            return true;
        
        // then for the "columns" option, provided the layout is in table mode
        if (!isPureTreeView())
            return true;
        
        if (getShowColumnDisplaySelection())
            return true;
        
        return false;
    }

    public void setTitlebar_show_add_to_home(String value)
    {
    	setProperty(PROPERTY_TITLEBAR_SHOW_ADD_TO_HOME, value);
    }

    public String getTitlebar_show_add_to_home() throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_TITLEBAR_SHOW_ADD_TO_HOME, null);
    	if (StringTools.isEmpty(strValue))
    	{
    		return null;
    	}
    	return strValue;
    }

    public void setTitlebar_show_display_options(String value)
    {
    	setProperty(PROPERTY_TITLEBAR_SHOW_DISPLAY_OPTIONS, value);
    }

    public String getTitlebar_show_display_options() throws PortalException
    {
    	String strValue = getPropertyAsString(PROPERTY_TITLEBAR_SHOW_DISPLAY_OPTIONS, null);
    	if (StringTools.isEmpty(strValue))
    	{
    		return null;
    	}
    	return strValue;
    }

}
