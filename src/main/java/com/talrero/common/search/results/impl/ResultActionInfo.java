package com.talrero.common.search.results.impl;

import com.talrero.common.search.results.IResultActionInfo;
import com.talrero.portal.system.PortalSystem;

import java.util.ResourceBundle;

/**
 * Convenience implementation for a function bar action.
 * 
 */
public class ResultActionInfo implements IResultActionInfo {

	/**
	 * The resource key for the action. Resolves to a key prefixed by "search.function".
	 */
	protected String key = null;
	
	/**
	 * The class referencing the resource bundle holding the localizations for 
	 * the action.
	 */
	protected Class<? extends ResourceBundle> resourceBundle = null;
	
	/**
	 * The targeted uri stub for the action on the inner portlet.
	 */
	protected String targetPCALayout = null;
	
	/**
	 * The method in the targeted layout that generates output to be returned to the action bar.
	 */
	protected String targetPCAMethod = "void";
	
	/**
	 * Flag indicating if an action requires a selected row.
	 */
	protected boolean isRowSelectionRequired = false;
	
	/**
	 * Flag indicating if the button for the action is rendered as active.
	 */
	protected boolean isButtonEnabled = true;
	
	/**
	* Constructs a new instance of ResultActionInfo with the given 
	* values. The action does not require a selected row.
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	*/
	public ResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout) {
		// A null method overrides the field default of "void", so getTargetPCAMethod returns null
		// for actions built this way.
		this(key, resourceBundle, targetPCALayout, null, false);	
	}
	
	/**
	* Constructs a new instance of ResultActionInfo with the given 
	* values. The action does not require a selected row.
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param targetPCAMethod The targeted PCA method for the action on the inner portlet for the action
	*/
	public ResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod) {
		this(key, resourceBundle, targetPCALayout, targetPCAMethod, false);	
	}

	/**
	* Constructs a new instance of ResultActionInfo with the given 
	* values. 
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param targetPCAMethod The targeted PCA method for the action on the inner portlet for the action
	* @param isRowSelectionRequired Indicates if the action represented by this instance requires 
	* a selected row.
	*/
	public ResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod, boolean isRowSelectionRequired) {
		// Every shorter constructor ends here, so the button is enabled unless the full
		// six-argument form says otherwise.
		this(key, resourceBundle, targetPCALayout, targetPCAMethod, isRowSelectionRequired, true);	
	}
	
	/**
	* Constructs a new instance of ResultActionInfo with the given 
	* values. 
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param targetPCAMethod The targeted PCA method for the action on the inner portlet for the action
	* @param isRowSelectionRequired Indicates if the action represented by this instance requires 
	* a selected row.
	* @param isButtonEnabled Indicates if the action represented by this instance is to be rendered as
	* active in the result set.
	*/
	public ResultActionInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod, boolean isRowSelectionRequired, boolean isButtonEnabled) {
		this.key = key;
		this.resourceBundle = resourceBundle;
		this.targetPCALayout = targetPCALayout;
		this.targetPCAMethod = targetPCAMethod;
		this.isRowSelectionRequired = isRowSelectionRequired;
		this.isButtonEnabled = isButtonEnabled;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultActionInfo#getDisplayName()
	 */
	public String getDisplayName() {
		// The prefix already ends in a dot, so the key must not start with one. For example the
		// key "delete" resolves to "search.function.delete".
		String displayNameKey = getResourceKeyPrefix() + key;
		// Subclasses can change the lookup namespace by overriding getResourceKeyPrefix instead of
		// this method.
		return PortalSystem.localizeMessage(resourceBundle, displayNameKey, null, false);
	}
  
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultActionInfo#getTargetPCALayout()
	 */
	public String getTargetPCALayout() {
		return targetPCALayout;
	}  
  
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultActionInfo#getTargetPCAMethod()
	 */
	public String getTargetPCAMethod() {
		return targetPCAMethod;
	}  
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultActionInfo#isRowSelectionRequired()
	 */
	public boolean isRowSelectionRequired() {
		return isRowSelectionRequired;
	}  
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultActionInfo#isButtonEnabled()
	 */
	public boolean isButtonEnabled() {
		return isButtonEnabled;
	}
	
	/*
	 * @see com.talrero.common.search.results.IResultActionInfo#setButtonEnabled() 
	 */
	public void setButtonEnabled(boolean isEnabled){
		// This is the only mutable state on an action; it can be toggled after construction, for
		// example per render.
		isButtonEnabled = isEnabled;
	}
	
	/**
	 * Returns the prefix of the key used to resolve a resource string for the action. The prefix is 
	 * combined with the key field to produce the name of the key which is used to resolve the resource.
	 */
	protected String getResourceKeyPrefix() {
		return "search.function.";
	}

}
