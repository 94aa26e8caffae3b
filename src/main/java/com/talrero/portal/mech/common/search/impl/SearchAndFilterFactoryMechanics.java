/*
 * Builds search query objects for callers that find it as a mechanics service. It is registered
 * both under its own factory interface and as a generic mechanics, named searchandfilterfactory.
 * Lifecycle calls only pass through to the base class, and each factory method returns a new
 * object built from its arguments.
 */
package com.talrero.portal.mech.common.search.impl;

import com.talrero.common.search.mechanics.ISearchAndFilterFactoryMechanics;
import com.talrero.common.search.query.IQueryFilter;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.common.search.query.impl.QueryRefine;
import com.talrero.common.search.query.impl.SearchQuery;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Because immediate is true, the component is activated as soon as it is satisfied, not on first
 * service lookup.
 */
@Component(
		service = {
					ISearchAndFilterFactoryMechanics.class, 
					IMechanics.class
		},
		property = {
			"name:String=searchandfilterfactory",
			"category:String=commonsearch"
		},
		immediate = true
)
public class SearchAndFilterFactoryMechanics  extends Mechanics
	implements ISearchAndFilterFactoryMechanics
{
	
	// Activation and deactivation defer entirely to Mechanics, so the base setup and teardown
	// still run.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public IQueryRefine createQueryRefine(String field, String value) {
		return new QueryRefine(field, value);
	}

	@Override
	public ISearchQuery createSearchQuery(String keywordQuery, IQueryRefine[] refineQueries, IQueryFilter[] filterQueries,
			int maxResults, boolean useOrCondition) {

		// The refine and filter arrays, result cap and condition flag are handed to SearchQuery as
		// received.
		return new SearchQuery(keywordQuery, refineQueries, filterQueries, maxResults, useOrCondition);
	}

}
