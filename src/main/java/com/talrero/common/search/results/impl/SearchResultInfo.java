package com.talrero.common.search.results.impl;

import com.talrero.common.search.results.IResultActionInfo;
import com.talrero.common.search.results.IResultColumnInfo;
import com.talrero.common.search.results.ISearchResultInfo;

/**
 * Default description of search results used to help render the action bar, columns, 
 * etc information. It is designed to handle flat search results. For TREE based search results, use the
 * TreeSearchResultInfo. 
 * 
 */
public class SearchResultInfo implements ISearchResultInfo {

    /**
	 * The function bar actions associated with the result set.
	 */
	protected IResultActionInfo[] functionBarActions = null;
	
	/**
	 * Flag indicating if rows in the result set can be selected.
	 */
	protected boolean areRowsSelectable = false;
	
	/**
	 * Name of the column holding the identifiers for each row in
	 * the result set.
	 */
	protected String rowID = null;
	
	/**
	 * The column declarations for the result set.
	 */
	protected IResultColumnInfo[] resultColumnInfos = null;
	
	/**
	 * The name of the column used to break the search results into categories.
	 */
	protected String categoryExpression = null;

	/**
	 * Constructs an instance of SearchResultInfo without a category expression.
	 * @param functionBarActions The actions used to populate the action bar associated with 
	 * the result set. 
	 * @param areRowsSelectable Flag indicating if rows in the result set can be selected.
	 * @param rowID Name of the column holding the identifiers for each row in 
	 * the result set.
	 * @param resultColumnInfos The column declarations for the result set.
	 */
    public SearchResultInfo(IResultActionInfo[] functionBarActions, boolean areRowsSelectable, String rowID, IResultColumnInfo[] resultColumnInfos) {
    	// A null category expression means the results are not broken into categories.
    	this(functionBarActions, areRowsSelectable, rowID, null, resultColumnInfos);
    }
    
	/**
	 * Constructs an instance of SearchResultInfo.
	 * @param functionBarActions The actions used to populate the action bar associated with 
	 * the result set. 
	 * @param areRowsSelectable Flag indicating if rows in the result set can be selected.
	 * @param rowID Name of the column holding the identifier for each row in 
	 * the result set.
	 * @param categoryExpression The name of the column used to break the search results 
	 * into categories.
	 * @param resultColumnInfos The column declarations for the result set.
	 */
    public SearchResultInfo(IResultActionInfo[] functionBarActions, boolean areRowsSelectable, String rowID, String categoryExpression, IResultColumnInfo[] resultColumnInfos) {
    	this.functionBarActions = functionBarActions;
		this.areRowsSelectable = areRowsSelectable;
		this.rowID = rowID;
		this.categoryExpression = categoryExpression;
		this.resultColumnInfos = resultColumnInfos;
    }
    
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.ISearchResultInfo#getFunctionBarActions()
	 */
	public IResultActionInfo[] getFunctionBarActions() {
		// The arrays are returned as the same objects that were passed in, so callers share them
		// with this instance.
		return functionBarActions;
	}

	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.ISearchResultInfo#areRowsSelectable()
	 */
	public boolean areRowsSelectable() {
		return areRowsSelectable;
	}

	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.ISearchResultInfo#getRowID()
	 */
	public String getRowID() {
		return rowID;
	}

	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.ISearchResultInfo#getCategoryExpression()
	 */
	public String getCategoryExpression() {
		return categoryExpression;
	}

	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.ISearchResultInfo#getResultColumnInfos()
	 */
	public IResultColumnInfo[] getResultColumnInfos() {
		return resultColumnInfos;
	}

}
