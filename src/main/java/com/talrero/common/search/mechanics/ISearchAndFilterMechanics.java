package com.talrero.common.search.mechanics;

import com.talrero.common.search.ISearchContext;
import com.talrero.common.search.ISliceableSearchContext;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.portlet.IPortletControllerBean;

import java.util.Collection;
import java.util.Map;

/**
 * Mechanics that run search contexts and may cache their results per invocation ID.
 */
public interface ISearchAndFilterMechanics extends IMechanics {
	/**
	 * The cached variant also takes the portlet controller bean, unlike the uncached calls below.
	 */
	public Collection<?> getCachedSearchResults(ISearchContext pSearchContext, String invocationID, IPortletControllerBean pControllerBean) throws PortalException;
	public Collection<?> getSearchResults(ISearchContext pSearchContext, String pInvocationID) throws PortalException;
	/**
	 * Extra parameters are passed through to the sliceable context's search; per-parameter errors
	 * are reported by that context's getExceptions().
	 */
	public Collection<?> getSliceableSearchResults(ISliceableSearchContext pSearchContext, String pInvocationID, Map<String,?> pParms) throws PortalException;
	
	/**
	 * Refreshes results held by getCachedSearchResults so that later calls do not return stale
	 * data.
	 */
	public void freshenCachedResults();
	
	/**
	 * Build a full object-specific search query, its invocationID, and the sizing of the result information from some 
	 * source, typically a portlet context and a form, for community general indexing
	 * of the results as well as making available application-specific feature like cached approvals.
	 * 
	 * @param pInvocationID invocation ID of the search context and form
	 * @return object-specific search query and the calculated invocationID or a generic one passed
	 */
 	public ISearchQuery buildSearchQuery(String pInvocationID);

}
