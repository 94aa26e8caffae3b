package com.talrero.common.search.results;

/**
 * Provides information related to the rendering of data from a search object in a table.  
 * Rendering may be controlled with a central table controller and TableSorter as well as CSS.
 * If tree search results are intended for rendering, a separate class should be constructed to
 * implement ITreeSearchResultInfo.
 *
 */
public interface ISearchResultInfo {	
	/**
	 * Provide function bar actions, if desired (optional), for insertion into the function bar at the
	 * top of the table.
	 */
	public IResultActionInfo[] getFunctionBarActions();
	
	/**
	 * Return true if rows can be selected, false otherwise.  Sometimes it does not make sense to
	 * allow a user to select a row from the table.
	 *
	 * @return true if rows can be selected, false otherwise
	 */
	public boolean areRowsSelectable();
	
	/**
	 * Return case agnostic name of the method identifying the row or the empty string.  If this string is non-empty,
	 * leaf rows are selectable.  Typically the rowID method would us the backup ID in some capacity (i.e. 'id' an
	 * integer for the corresponding category instance) to provide cells.
	 *
	 */
	public String getRowID();

	/**
	 * May return null or a method expression to determine the table row grouping.  For instance for exception namespaces,
	 * the table might be using location and application url as an entry.  Typically, if a category expression is provided
	 * the implementing object will use a leaf selection in a subtree using getRowID to determine what objecct is in
	 * view.
	 */
	public String getCategoryExpression();

	/**
	 * Return array of column titles or null.  The length of the returned array should be equal to the length of the
	 * internal array of IPortletBeans used.  A null entry in the array can be used for a legend (or empty header),
	 * and a non-null, non-blank entry will result in a visible column header, or null can be returned, in which case
	 * no column headers are used but rows are still rendered.
	 *
	 * @return point to iconograph (or null for none) legend and column header names for table
	 */
	public IResultColumnInfo[] getResultColumnInfos();
}
