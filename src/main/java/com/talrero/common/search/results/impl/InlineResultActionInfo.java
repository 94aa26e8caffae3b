package com.talrero.common.search.results.impl;

import com.talrero.common.search.results.IInlineResultActionInfo;

import java.util.ResourceBundle;

/**
 * Simple concrete implementation of IInlineResultActionInfo for use in 
 * implementing a search function provided from within an inline editable
 * portlet. 
 */
public class InlineResultActionInfo extends ResultActionInfo implements IInlineResultActionInfo {

	/**
	* Constructs a new instance of InlineResultActionInfo with the given 
	* values. The action does not require a selected row.
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	*/
	public InlineResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout) {
		// The three-argument parent constructor passes a null method and no row selection, with
		// the button enabled.
		super(key, resourceBundle, targetPCALayout);	
	}
	
	
	/**
	* Constructs a new instance of InlineResultActionInfo with the given 
	* values. 
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param isRowSelectionRequired Indicates if the action represented by this instance requires 
	* a selected row. 
	*/
	public InlineResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, boolean isRowSelectionRequired) {
		// The PCA method is always null here; this class never forwards a method to the parent.
		super(key, resourceBundle, targetPCALayout, null, isRowSelectionRequired);	
	}
	
	/**
	* Constructs a new instance of InlineResultActionInfo with the given 
	* values. 
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param isRowSelectionRequired Indicates if the action represented by this instance requires 
	* a selected row.
	* @param isButtonEnabled Indicates if the action represented by this instance is to be rendered as
	* active in the result set.
	*/
	public InlineResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, boolean isRowSelectionRequired, boolean isButtonEnabled) {
		// The method is left null, and the button state is taken from the caller instead of the
		// parent's default of true.
		super(key, resourceBundle, targetPCALayout, null, isRowSelectionRequired, isButtonEnabled);	
	}
}
