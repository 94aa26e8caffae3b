package com.talrero.common.search.results.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;

import java.util.ResourceBundle;

/**
 * Concrete implementation of IResultColumnInfo for use in implementing a dynamic inline action 
 * within an outer portlet for a portlet based on the base search portlet.
 * 
 */
public class InlineActionResultColumnInfo extends ResultColumnInfo {
	
	/**
	 * The uri stub for the targeted inline action. This action, on the inner portlet provides
	 * the inline transition capability for the item implementing this column.
	 */
	protected String pcaLayout = null;
	
	/**
	 * The path of the icon to be displayed for the inline action.
	 */
	protected String iconPath = null;
	
	/**
	 * The row identifier passed to the inner portlet as the "rowID" parameter.
	 */
	protected String rowID = null;
	
	/**
	 * Constructs a new instance with the given values.
	 */
	public InlineActionResultColumnInfo(String key, String width, Class<? extends ResourceBundle> resourceBundle, String pcaLayout, String iconPath, String rowID) {
		//value and column source not supported.
		super(key, null, null, width, resourceBundle);
		this.pcaLayout = pcaLayout;
		this.iconPath = iconPath;
		this.rowID = rowID;		
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#getValue(com.talrero.portal.service.portlet.IPortletBean, com.talrero.portal.service.portlet.IPortletBean)
	 */
	public String getValue(IPortletBean searchContextPortletBean, IPortletBean searchResultPortletBean) throws PortalException {
		// Unlike the other action columns, no return URL is set; the inline transition is driven
		// by the nested result-portlet URL added below.
		IPortletURL renderURL = searchContextPortletBean.createRenderUrl();
		renderURL.clearParameters();
		renderURL.setPortletLayout(pcaLayout);
		renderURL.setParameter("rowID", rowID, false);
		// The nested URL addresses the search result portlet and switches it to the "inlineaction"
		// layout within the same request.
		IPortletURL searchResultURL = renderURL.addPortletURL(searchResultPortletBean.getPortletThingID());
		searchResultURL.setPortletLayout("inlineaction");
		
        StringBuffer buffer = new StringBuffer();
        buffer.append("<a href='");
        buffer.append(renderURL.toString()).append("'>");
        // The icon is resolved only through the portlet's resource location, without the skin
        // lookup the other link columns perform.
        buffer.append("<img border='0' src='").append(searchContextPortletBean.getResourceLocation(iconPath, false)).append("' alt='");
        String altValue = getTitle();
        if (altValue != null) {
            buffer.append(altValue);
	    }	    
	    buffer.append("'/>");
	    buffer.append("</a>");
	    return buffer.toString();
	}
}
