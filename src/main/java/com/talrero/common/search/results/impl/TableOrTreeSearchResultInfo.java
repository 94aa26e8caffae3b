package com.talrero.common.search.results.impl;

import com.talrero.common.search.results.IResultActionInfo;
import com.talrero.common.search.results.IResultColumnInfo;
import com.talrero.common.search.results.ITableOrTreeSearchResultInfo;

/**
 * Description of search results that can be rendered either as a table or as a tree.
 * 
 */
public class TableOrTreeSearchResultInfo extends TreeSearchResultInfo implements
		ITableOrTreeSearchResultInfo {

	
	/**
	 * Constructs an instance of TableOrTreeSearchResultInfo.
	 * @param functionBarActions The actions used to populate the action bar associated with 
	 * the result set. 
	 * @param areRowsSelectable Flag indicating if rows in the result set can be selected.
	 * @param rowID Name of the column holding the identifier for each row in 
	 * the result set.
	 * @param resultColumnInfos The column declarations for the result set.
	 * @param childrenExpression The name of the column used to build the hierarchy.
	 * @param defaultViewStyle The default view style; not used by this implementation.
	 */
    public TableOrTreeSearchResultInfo(IResultActionInfo[] functionBarActions, boolean areRowsSelectable, String rowID, IResultColumnInfo[] resultColumnInfos, String childrenExpression, int defaultViewStyle) {
    	// The default view style is accepted but never stored, so nothing here can report it
    	// later.
    	super(functionBarActions, areRowsSelectable, rowID, resultColumnInfos, childrenExpression);
    }
}
