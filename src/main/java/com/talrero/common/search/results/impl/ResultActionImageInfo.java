package com.talrero.common.search.results.impl;

import com.talrero.common.search.results.IResultActionImageInfo;
import com.talrero.portal.service.portlet.IPortletBean;

import java.util.ResourceBundle;

/**
 * Concrete implementation of IResultActionImageInfo for a function bar action 
 * of the result set that is displayed with an image.
 * 
 */
public class ResultActionImageInfo extends ResultActionInfo implements IResultActionImageInfo {
	
	/**
	 * Reference to the action's image
	 */
	protected String m_imagePath = null; 
	
	
	/**
	* Constructs a new instance of ResultActionImageInfo with the given 
	* values. The action does not require a selected row.
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param imagePath The path of the action's image
	*/
	public ResultActionImageInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String imagePath) {
		// Row selection is fixed to false, and the method is null.
		super(key, resourceBundle, targetPCALayout, null, false);
		this.m_imagePath = imagePath;
	}
	
	
	/**
	* Constructs a new instance of ResultActionImageInfo with the given 
	* values. The action does not require a selected row.
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param targetPCAMethod The targeted PCA method for the action on the inner portlet for the action
	* @param imagePath The path of the action's image
	*/
	public ResultActionImageInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod, String imagePath) {
		super(key, resourceBundle, targetPCALayout, targetPCAMethod, false);	
		m_imagePath = imagePath;
	}
	
	/**
	* Constructs a new instance of ResultActionImageInfo with the given 
	* values. 
	* @param key The resource key suffix for the action. Used when displaying the title 
	* of the action. Resolves to a key prefixed by "search.function".
	* @param resourceBundle The class referencing the resource bundle from which 
	* the title of the action will be resolved.
	* @param targetPCALayout The targeted PCA layout for the action on the inner portlet for the action.
	* @param targetPCAMethod The targeted PCA method for the action on the inner portlet for the action
	* @param isRowSelectionRequired Indicates if a row must be selected in order for the action to be performed.
	* @param imagePath The path of the action's image
	*/
	public ResultActionImageInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod, boolean isRowSelectionRequired, String imagePath) {
		// This overload always enables the button, whatever the caller might expect from
		// isRowSelectionRequired.
		super(key, resourceBundle, targetPCALayout, targetPCAMethod, isRowSelectionRequired, true);
		m_imagePath = imagePath;	
	}
	
	/**
	* Constructs a new instance of ResultActionImageInfo with the given 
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
	* @param imagePath The path of the action's image
	*/
	public ResultActionImageInfo(String key, Class<? extends ResourceBundle> resourceBundle, String targetPCALayout, String targetPCAMethod, boolean isRowSelectionRequired, boolean isButtonEnabled, String imagePath) {
		super(key, resourceBundle, targetPCALayout, targetPCAMethod, isRowSelectionRequired, isButtonEnabled);
		m_imagePath = imagePath;
	}
	
  /* (non-Javadoc)
   * @see com.talrero.common.search.results.IResultActionImageInfo#getDisplayImage(com.talrero.portal.service.portlet.IPortletBean)
   */
  public String getDisplayImage(IPortletBean searchContextPortletBean) {
	// The image is resolved only against the given portlet bean, without any skin lookup.
	return searchContextPortletBean.getResourceLocation(m_imagePath, false);	
  }

}
