package com.talrero.common.search;

import com.talrero.common.search.form.IDisplayFieldInfo;
import com.talrero.common.search.form.IFilterableFieldInfo;
import com.talrero.common.search.form.IRefineableFieldInfo;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.common.search.results.ISearchResultInfo;
import com.talrero.portal.PortalException;

import java.util.Collection;

/**
 * A search context is a passive entity for communicating information with
 * the effect of facilitating a search context either by wrapping an engine (DB
 * query or SOLR search engine, say) or being wrapped by a controller.
 *
 */
public interface ISearchContext {
	/**
	 * Main and typically only flat field for searched keywords with labels for
	 * the search form.  May be an empty array if only refineable fields should
	 * be used for a search.
	 *
	 * @return non-null array of display fields
	 */
	public IDisplayFieldInfo[] getKeywordFields() throws PortalException;

	/**
	 * Fields that can be used to refine a search to have it not just match the
	 * words in the keywords, but changes related to named fields (objType field
	 * may equal 'SProc', say). Fields here constitute fields for the basic search
	 * form but should not make the basic search form complicated and therefore
	 * should be less than a six in the returned array (five or less is ideal, but
	 * circumstances can suggest otherwise). In cases where more than five fields
	 * are needed, using hierarchical field information via the
	 * IRefineableFieldGroupInfo and the field group's child information is the
	 * recommended solution.
	 * <br/><br/>
	 * If no refineable fields will be shown to the user may be a zero-length
	 * array may be returned.
	 *
	 * @return non-null array of refineable fields
	 */
	public IRefineableFieldInfo[] getRefineableFields() throws PortalException;

	/**
	 * If there are accessible but not-normally-used fields, this field should
	 * return these. These getAdvancedRefineableFields appear below the basic
	 * refineable fields in a collapsed area. If there are no advanced refine
	 * fields to place in the collapsible virtual folder , null/an empty array can
	 * be used instead.
	 *
	 * Advanced, field-specific filtering of search results (in a sense
	 * restricting results), may be optionally offered via fields with filterable
	 * field information, that includes operators and options usable.
	 *
	 * @return null or non-null array of advanced refineable fields
	 */
	public IRefineableFieldInfo[] getAdvancedRefineableFields() throws PortalException;

	/**
	 * If restricting search results with field-specific filtering is supported,
	 * the filterable fields are returned here; otherwise null or an empty array
	 * can be returned.
	 * <br/><br/>
	 * Should not include refine fields as these should instead go under the
	 * getRefineableFields().
	 *
	 * @return null or non-null array of filterable fields
	 */
	public IFilterableFieldInfo[] getFilterableFields() throws PortalException;

	/**
	 * Return the list of data for the search results using a portal
	 * implementation of ISearchQuery that specifies keywords, refine fields, and
	 * filter fields should be used. This can pull data from databases or, more
	 * commonly, search indexes or query specific data providers/managed beans.
	 *
	 * @param pSearchQuery the query holding keywords, refine and filter fields
	 * @return non-null collection of results
	 */
	public Collection<?> search(ISearchQuery pSearchQuery) throws PortalException;

	/**
	 * Return a search result info object for the search context.
	 *
	 * @return search result info object for the search context
	 */
	public ISearchResultInfo getSearchResultInfo() throws PortalException;
}
