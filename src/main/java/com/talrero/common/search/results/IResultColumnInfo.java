package com.talrero.common.search.results;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.IPortletBean;

/**
 * Rendering description for one result table column.
 */
public interface IResultColumnInfo {
	/**
	 * Return the title for the column as it will appear.
	 */
	public String getTitle();
	
	/**
	 * Return the field to use for sorting, if any.  This sorter should have a sorting flag from the user attached to it.
	 */
	public String getSortKey();
	
	/**
	 * Return the value displayed in the column.
	 * 
	 * Value could factor in, for instance, leading whitespace added for indentation should columns/cells be indented
	 * and perhaps including image/iconograph.
	 */
	@Deprecated
	public String getValue(); // TODO returns a String for now
	// TODO when changing getValue() to displayText(pPorltetBean) method, remove this
	public String getValue(IPortletBean pPortletBean, IPortletBean pContextBean) throws PortalException; // returns a String for now
	
	/**
	 * Return the initial width for the result, if any.
	 */
	public String getWidth();

	/**
	 * @return true if the returned value can be wrapped or false if it should be kept on one line
	 */
	public boolean canWrap();
}
