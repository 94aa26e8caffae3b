/*
 * Extends the search result description with one extra string, passed at construction and returned
 * by getChildren; all other settings go straight to the SearchResultInfo constructor.
 */
package com.talrero.common.search.results.impl;

import com.talrero.common.search.results.IResultActionInfo;
import com.talrero.common.search.results.IResultColumnInfo;
import com.talrero.common.search.results.ITreeSearchResultInfo;

public class TreeSearchResultInfo extends SearchResultInfo implements ITreeSearchResultInfo
{
	protected String childrenExpression = null;

	public TreeSearchResultInfo(IResultActionInfo[] functionBarActions,
	    boolean areRowsSelectable, String rowID,
	    IResultColumnInfo[] resultColumnInfos, String childExpr)
	{
		super(functionBarActions, areRowsSelectable, rowID, resultColumnInfos);
		childrenExpression = childExpr;
	}

	/**
	 * Returns the constructor argument unchanged, which may be null.
	 */
	public String getChildren()
	{
		return childrenExpression;
	}
}
