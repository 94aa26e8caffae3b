package com.talrero.common.search.results;

/**
 * Provides information related to the rendering data from a navigation object in a tree.
 *
 */
public interface ITreeSearchResultInfo extends ISearchResultInfo {	
	/**
	 * May return null or a method expression to determine the tree subtree of tree nodes/data to be returned.
	 *
	 */
	public String getChildren();
}
