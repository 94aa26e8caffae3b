package com.talrero.common.search.mechanics;

import com.talrero.common.search.query.IQueryFilter;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;

/**
 * Provides a means to transform necessary data queries into a query cohesive form.
 * Theoretically if search method configurations are determined at the data engine/aggregator level
 * any changes at the level of search mechanism can be completely contained here (e.g. using mySql full text
 * search engine and then switching to some primitive or cloud-based provider, O/R contrainer, or using SOLR
 * and then switching to Elastic, Info Search, etc.).  However, the capacity to alter behavior at the search
 * query implementation level is retained for portals as well.
 * 
 *
 */
public interface ISearchAndFilterFactoryMechanics {
	/**
	 * pMaxResults caps the result count; pOrCondition chooses OR rather than AND when combining
	 * the criteria.
	 */
	public ISearchQuery createSearchQuery(String pKeywordQueryString, IQueryRefine[] pQueryRefine, IQueryFilter[] pQueryFilter, int pMaxResults, boolean pOrCondition);
	/**
	 * Builds a single field-and-value pair of the kind passed in the pQueryRefine array above.
	 */
	public IQueryRefine createQueryRefine(String pRefineLabel, String pRefineValue);
	
}
