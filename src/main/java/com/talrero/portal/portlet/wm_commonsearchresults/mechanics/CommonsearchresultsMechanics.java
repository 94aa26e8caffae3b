package com.talrero.portal.portlet.wm_commonsearchresults.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.common.search.ISearchContext;
import com.talrero.common.search.ISliceableSearchContext;
import com.talrero.common.search.mechanics.ISearchAndFilterMechanics;
import com.talrero.common.search.query.IQueryFilter;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.common.search.query.impl.QueryFilter;
import com.talrero.common.search.query.impl.QueryRefine;
import com.talrero.common.search.query.impl.SearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.impl.PortletMechanics;
import com.talrero.portal.portlet.wm_commonsearchresults.resources.CommonsearchresultsResources;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.impl.BasePortletBean;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		immediate = true,
		service = {IMechanics.class, IPortletMechanics.class, ISearchAndFilterMechanics.class },
		property = {
			"name:String=wm_commonsearchresults",
			"category:String=wm_commonsearchresults" }
)
public class CommonsearchresultsMechanics extends PortletMechanics implements ISearchAndFilterMechanics {
    
	private Logger logger = LoggerFactory.getLogger(getClass());
	
    // Query parameter names, used by buildSearchQuery().
    protected static final String QUERY_MAXRESULTS = "maxResults";
    protected static final String QUERY_FILTER_NAMES = "filter_names";
    protected static final String QUERY_FILTER_OPERATORS = "filter_operators";
    protected static final String QUERY_FILTER_VALUES = "filter_values";
    protected static final String QUERY_KEYWORDS = "keywords";
    protected static final String QUERY_USEORCONDITION = "useOrCondition";

    /**
     * Default max number of rows returned by a query.
     */
    protected static final int DEFAULT_QUERY_MAX_RESULTS = Integer.MAX_VALUE;

    /**
     * Name of property (IPropertied) where we keep the cache key.
     */
    public static final String PROPERTY_CACHEKEY = "dirSearchCacheKey";

    /**
     * Name of property (IPropertied) where we keep the cached result object.
     *
     */
    public static final String PROPERTY_CACHEOBJ = "sirSearchCacheObject";
	
	protected static final String CACHED_RESULT = CommonsearchresultsMechanics.class.toString() + " - [searchResult]";
	
	protected static final String FRESHEN_COUNT = CommonsearchresultsMechanics.class.toString() + " - [freshenCount]";
	
	/**
	 * Counts freshen requests. Each user's cached search results keep the count they were made
	 * at, and are not returned once a later freshen was requested.
	 */
	protected final AtomicInteger m_freshenCount = new AtomicInteger();
	
	@Activate
	@Override
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }
	
	@Deactivate
	@Override
    protected void deactivate()
    {
        super.deactivate();
    }
	
	
	@Override
	public Collection<?> getCachedSearchResults(ISearchContext searchContext, String searchQuery, IPortletControllerBean pcb) throws PortalException
	{
		Object cached=pcb.getProperty(CACHED_RESULT);
		int freshenCount = m_freshenCount.get();
		
		// Cached results are reused only when the query string matches exactly, the stored object
		// is a CachedSearchResult and no freshen was requested since it was made. A null query
		// always runs a fresh search.
		if (searchQuery!=null && 
			cached instanceof CachedSearchResult && 
			((CachedSearchResult)cached).freshenCount == freshenCount && 
			searchQuery.equals( ((CachedSearchResult)cached).cachedQuery)) 
		{
			// Return cached results.
			return ((CachedSearchResult)cached).cachedResults;
		}
		else
		{
			// The new result replaces the cached one even for an empty query, so the next
			// identical query is served from this entry.
			Collection<?> results = getSearchResults(searchContext, searchQuery);
			pcb.setProperty(CACHED_RESULT, new CachedSearchResult(searchQuery, results, freshenCount));
			return results;
		}
	}
	
	/**
	 * Invoke the given search context with the specified query.
	 *
	 * @param searchContext the search context object to invoke on.
	 * @param searchQuery a marshalled version of the search query value.
	 *					  This will be unmarshalled before being used.
	 *
	 * @return List of result objects.
	 * @throws PortalException
	 */
	
	public Collection<?> getSearchResults(ISearchContext searchContext, String searchQuery) throws PortalException {
		if (StringTools.isEmpty(searchQuery)) {
			return Collections.EMPTY_LIST;
		}

		ISearchQuery searchQueryObj = buildSearchQuery(searchQuery);
		return searchContext.search(searchQueryObj);
	}


	@Override	
	public Collection<?> getSliceableSearchResults(ISliceableSearchContext searchContext, String searchQuery, Map<String, ?> pagingParams) throws PortalException
	{	
		if (StringTools.isEmpty(searchQuery)) {
			return Collections.EMPTY_LIST;
		}

		// if a freshen was requested since this search context last searched, clear out the ISliceableSearchContext cache data too
		BasePortletBean contextPortletBean = (BasePortletBean) searchContext;
		Integer freshenCount = Integer.valueOf(m_freshenCount.get());
		if (!freshenCount.equals(contextPortletBean.getControllerBean().getProperty(FRESHEN_COUNT))) {
			contextPortletBean.getControllerBean().setProperty(FRESHEN_COUNT, freshenCount);
			contextPortletBean.getControllerBean().setProperty(PROPERTY_CACHEKEY, null);
			contextPortletBean.getControllerBean().setProperty(PROPERTY_CACHEOBJ, null);
		}

		ISearchQuery searchQueryObj = buildSearchQuery(searchQuery);
		return searchContext.search(searchQueryObj, pagingParams);
	}
	

	/**
	 * Convert a String in marshaled form (NVes) to an ISearchQuery.
	 * @param searchQuery the marshaled query
	 * @return the search query object
	 */
	@Override
	public ISearchQuery buildSearchQuery(String searchQuery) 
	{
		if (StringTools.isEmpty(searchQuery)) 
		{
			// An empty query becomes a query with no keywords, refines or filters and a limit of
			// 200 rows, unlike the parsed default of Integer.MAX_VALUE.
			return new SearchQuery(null, new IQueryRefine[0], new IQueryFilter[0], 200, false);
		}
		
		Map<String,String> queryMap = ListTools.stringToMap(searchQuery);
		
		// Step 1 - Keywords
		String keywords = queryMap.get(QUERY_KEYWORDS); // can be null
		// Step 2 - Refines
		Map<String, String> refineMap = MapUtils.getPrefixedKeys(queryMap, "refine_");
		// Every key starting with "refine_" becomes one refine; order follows the map's entry
		// order.
		IQueryRefine refines[] = new IQueryRefine[refineMap.size()];
		Object[] entries = refineMap.entrySet().toArray();
		for (int i = 0; i < entries.length; i++) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) entries[i];
			refines[i] = new QueryRefine(entry.getKey(), entry.getValue());
		}
		// Step 3 - Filters
		String filterNames = queryMap.get(QUERY_FILTER_NAMES); // can be null
		String filterOperators = queryMap.get(QUERY_FILTER_OPERATORS); // can
																			// be
																			// null
		String filterValues = queryMap.get(QUERY_FILTER_VALUES); // can be null
		List<String> filterNamesList = ListTools.stringToList(filterNames);
		List<String> filterOperatorsList = ListTools
				.stringToList(filterOperators);
		List<String> filterValuesList = ListTools.stringToList(filterValues);
		// The filter count comes from the names list alone. A missing value becomes null, but a
		// missing operator throws IndexOutOfBoundsException, so operators must be at least as many
		// as names. Extra operators or values are ignored.
		IQueryFilter filters[] = new IQueryFilter[filterNamesList.size()];
		for (int i = 0; i < filterNamesList.size(); i++) {
			String value = null;
			if (filterValuesList.size() > i) {
				value = filterValuesList.get(i);
			}
			filters[i] = new QueryFilter(filterNamesList.get(i),
					filterOperatorsList.get(i), value);
		}
		// Step 4 - maxResults
		int maxResults = DEFAULT_QUERY_MAX_RESULTS;
		// A missing or non-numeric maxResults keeps Integer.MAX_VALUE and logs a warning; parseInt
		// of a null value also throws NumberFormatException, so an absent key takes this path too.
		try {
			maxResults = Integer.parseInt(queryMap.get(QUERY_MAXRESULTS));
		} catch (NumberFormatException nfe) {
			String warnMsg = PortalSystem.localizeMessage(CommonsearchresultsResources.class, 
					"POP.012.0003.wm_commonsearchresults",
					new Object[] {queryMap.get(QUERY_MAXRESULTS), new Integer(DEFAULT_QUERY_MAX_RESULTS)}, false);
			logger.warn(warnMsg);
		}
		
		// Step 5 - boolean condition for the query object
		boolean useOrCondition = "true".equals(queryMap.get(QUERY_USEORCONDITION));
		SearchQuery searchQueryObj = new SearchQuery(keywords, refines, filters, maxResults, useOrCondition);
		
		//Step 6 - set invocation ID
		String invokeId = queryMap.get("id");
		// A missing or non-numeric "id" sets the invocation ID to -1.
		try {
			searchQueryObj.setInvocationID(Integer.parseInt(invokeId));
		} catch (NumberFormatException nfe) {
			searchQueryObj.setInvocationID(-1);
		}

		return searchQueryObj;
	}
	
	// Holds the query string it was made for so a later call can check whether the results still
	// match; the timestamp is set but not read here.
	class CachedSearchResult
	{
		public CachedSearchResult(String cachedQuery, Collection<?> cachedResults, int freshenCount)
		{
			this.cachedQuery = cachedQuery;
			this.cachedResults = cachedResults;
			this.freshenCount = freshenCount;
			timestamp = System.currentTimeMillis();
		}
		
		protected String cachedQuery = null;
		protected Collection<?> cachedResults = null;
		protected long timestamp = -1;
		protected int freshenCount = 0;
	}

	/* (non-Javadoc)
	 * @see com.talrero.common.search.mechanics.ISearchAndFilterMechanics#freshenCachedResults()
	 */
	@Override
	public void freshenCachedResults() 
	{
		// Every user's next search skips the results cached before this call; see
		// getCachedSearchResults and getSliceableSearchResults.
		m_freshenCount.incrementAndGet();
	}

}
