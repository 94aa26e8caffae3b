package com.talrero.common.search.results.impl;

import com.talrero.common.search.results.IPopupResultActionInfo;

import java.util.ResourceBundle;

/**
 * Concrete implementation of IResultActionInfo for use in implementing a server based action within a dialog associated
 * with a function bar action for the result set.
 */
public class PopupResultActionInfo extends ResultActionInfo implements IPopupResultActionInfo {
	
	/**
	 * The width of the dialog.
	 */
	protected int popupWidth = 350;
	
	/**
	 * The height of the dialog.
	 */
	protected int popupHeight = 400;
	
	
	/**
	* Constructs a new instance of PopupResultActionInfo with the given 
	* values. The action does not require a selected row.
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param popupWidth The width of the popup.
	* @param popupHeight The height of the popup.
	*/
	public PopupResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, int popupWidth, int popupHeight) {
		// These are the defaults of 350 and 400 only until the constructor runs; every constructor
		// overwrites both fields.
		super(key, resourceBundle, targetPCALayout);	
		this.popupWidth = popupWidth;
		this.popupHeight = popupHeight;
	}
	
	
	/**
	* Constructs a new instance of PopupResultActionInfo with the given 
	* values. The action does not require a selected row.
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param targetPCAMethod The targeted PCA method for the action on the inner portlet for the action
	* @param popupWidth The width of the popup.
	* @param popupHeight The height of the popup.
	*/
	public PopupResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod, int popupWidth, int popupHeight) {
		// Row selection is not required here, and the button is left at the parent's default of
		// enabled.
		super(key, resourceBundle, targetPCALayout, targetPCAMethod);	
		this.popupWidth = popupWidth;
		this.popupHeight = popupHeight;
	}
	
	/**
	* Constructs a new instance of PopupResultActionInfo with the given 
	* values. 
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param targetPCAMethod The targeted PCA method for the action on the inner portlet for the action
	* @param isRowSelectionRequired Indicates if a row must be selected in order for the action to be performed.
	* @param popupWidth The width of the popup.
	* @param popupHeight The height of the popup.
	*/
	public PopupResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod, boolean isRowSelectionRequired, int popupWidth, int popupHeight) {
		super(key, resourceBundle, targetPCALayout, targetPCAMethod, isRowSelectionRequired);	
		this.popupWidth = popupWidth;
		this.popupHeight = popupHeight;
	}
	
	/**
	* Constructs a new instance of PopupResultActionInfo with the given 
	* values. 
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param targetPCAMethod The targeted PCA method for the action on the inner portlet for the action
	* @param isRowSelectionRequired Indicates if a row must be selected in order for the action to be performed.
	* @param isButtonEnabled Indicates if the button associated with this action will be rendered in the view 
	* as active.
	* @param popupWidth The width of the popup.
	* @param popupHeight The height of the popup.
	*/
	public PopupResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod, boolean isRowSelectionRequired, boolean isButtonEnabled, int popupWidth, int popupHeight) {
		// This is the only overload that lets the caller set the button state; the others leave it
		// enabled.
		super(key, resourceBundle, targetPCALayout, targetPCAMethod, isRowSelectionRequired, isButtonEnabled);	
		this.popupWidth = popupWidth;
		this.popupHeight = popupHeight;
	}
	
	/**
	 * Returns the popup width for the action.
	 */
	public int getPopupWidth() {
		return popupWidth;
	}
	
	/**
	 * Returns the popup height for the action.
	 */
	public int getPopupHeight() {
		return popupHeight;
	}
}
