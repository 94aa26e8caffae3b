package com.talrero.common.search.results.impl;

import com.talrero.common.search.results.IResultColumnInfo;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.PortalSystem;

import java.util.ResourceBundle;

/**
 * Convenience implementation of IResultColumnInfo for use in implementing 
 * column information and retrieval during the search result rendering process.
 * 
 */
public class ResultColumnInfo implements IResultColumnInfo {

	/**
	 * Resource key for the column. Used when displaying the title of the column. Resolves to a key
	 * prefixed by "search.result.column".
	 */
	protected String key = null;
	
	/**
	 * Name of the property to be used when sorting the search results with this column.  
	 */
	protected String sortKey = null;
	
	/**
	 * Name of the property to be used when populating this column in the result set.
	 */
	protected String value = null;
	
	/**
	 * Width of the column.
	 */
	protected String width = null;
	
	/**
	 * Indicates if the contents of the column can wrap, within the individual 
	 * rows of a table result set. Defaults to true.
	 */
	protected boolean canWrap = true;
	
	/**
	 * Class referencing the resource bundle holding the localizations for 
	 * the column.
	 */
	protected Class<? extends ResourceBundle> resourceBundle = null;
	
	/**
	 * Constructs a new instance with the given key, whose value 
	 * enclosed in braces is used as both sort key and value, 
	 * and the resource bundle from which its title will be localized.
	 * @param key The resource key suffix for the column. Used 
	 * when displaying the title of the column. Resolves to a key 
	 * prefixed by "search.result.column".
	 * @param width The width of the column in the search results.
	 * Used when rendering the column.
	 * @param resourceBundle The class referencing the resource bundle 
	 * from which the title of the column will be resolved. Used when 
	 * rendering the column.
	 */
	public ResultColumnInfo(String key, String width, Class<? extends ResourceBundle> resourceBundle) {
		// Both the sort key and the value become the key wrapped in braces. For example "name"
		// gives "{name}" for each.
		this(key, "{" + key + "}", "{" + key + "}", width, resourceBundle);
	}
	
	/**
	 * Constructs a new instance with the given key for 
	 * the value and the data source of the key 
	 * that will populate the column and the 
	 * resource bundle from which its title will be localized.
	 * @param key The resource key suffix for the column. Used 
	 * when displaying the title of the column. Resolves to a key 
	 * prefixed by "search.result.column".
	 * @param sortKey The name of the property to be used when sorting the 
	 * search results with this column.
	 * @param value The name of the property to be used when populating 
	 * this column in the result set.
	 * @param width The width of the column in the search results.
	 * Used when rendering the column.
	 * @param resourceBundle The class referencing the resource bundle 
	 * from which the title of the column will be resolved. Used when 
	 * rendering the column.
	 */
	public ResultColumnInfo(String key, String sortKey, String value, String width, Class<? extends ResourceBundle> resourceBundle) {
		this.key = key;
		this.sortKey = sortKey;
		this.value = value;
		this.width = width;
		this.resourceBundle = resourceBundle;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#getTitle()
	 */
	public String getTitle() {
		// The key "title" resolves to "search.result.column.title". A null key yields the suffix
		// "null".
		String displayNameKey = getResourceKeyPrefix() + key;
		return PortalSystem.localizeMessage(resourceBundle, displayNameKey, null, false);
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#getSortKey()
	 */
	public String getSortKey() {
		return sortKey;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#getValue()
	 */
	public String getValue() {
		return value;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#getValue(com.talrero.portal.service.portlet.IPortletBean, com.talrero.portal.service.portlet.IPortletBean)
	 */
	// By default calls the getValue() method above
	public String getValue(IPortletBean searchContextPortletBean, IPortletBean searchResultPortletBean)
	  throws PortalException {
	    // Subclasses that render links override this; the base version ignores both beans and
	    // returns the stored value unchanged.
	    return getValue();
	}	
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#getWidth()
	 */
	public String getWidth() {
		return width;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#canWrap()
	 */
	public boolean canWrap() {
		return canWrap;
	}
	
	/**
	 * Specifies if the column can wrap.
	 */
	public void setCanWrap(boolean canWrap) {
		this.canWrap = canWrap;
	}
	
	/**
	 * Returns the prefix of the key used to resolve a resource string for the column. The prefix is 
	 * combined with the key field to produce the name of the key which is used to resolve the resource.
	 */
	protected String getResourceKeyPrefix() {
		return "search.result.column.";
	}
}
