package com.talrero.common.search.results.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.BasicPortletBean;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.URI;
import com.talrero.rtl.encode.JSEncoder;

import java.util.ResourceBundle;

/**
 * Concrete implementation of IResultColumnInfo for implementing a transitions from a column to a popup based action on the result set.
 * 
 */
public class PopupActionResultColumnInfo extends ResultColumnInfo {
	
	/**
	 * The uri stub for the server based command to be launched within the popup.
	 */
	protected String pcaLayout = null;
	
	/**
	 * The path of the icon to be displayed for the action.
	 */
	protected String iconPath = null;
	
	/**
	 * The row identifier passed to the launched popup as the "rowID" parameter.
	 */
	protected String rowID = null;
	
	/**
	 * The height of the popup.
	 */
	protected int popupHeight = -1;
	
	/**
	 * The width of the popup.
	 */
	protected int popupWidth = -1;


    /**
	 * Constructs a new instance with the given values; the portlet bean is not used.
	 */
	public PopupActionResultColumnInfo(String key, String width, Class<? extends ResourceBundle> resourceBundle, IPortletBean portletBean, String pcaLayout, String iconPath, String rowID, int popupWidth, int popupHeight) {
		//value and column source not supported.
		super(key, null, null, width, resourceBundle);
		this.pcaLayout = pcaLayout;
		this.iconPath = iconPath;
		this.rowID = rowID;
		// The portlet bean argument is ignored; this overload stores the same fields as the one
		// below.
		this.popupHeight = popupHeight;
		this.popupWidth = popupWidth;
	}
	
	/**
	 * Constructs a new instance of PopupActionResultColumnInfo with the given 
	 * values. 
	 * @param key The resource key suffix for the column. Used when displaying the title 
	 * of the column. Resolves to a key prefixed by "search.result.column".
	 * @param width The width of the column on the rendered view.
	 * @param resourceBundle The class referencing the resource bundle from which 
	 * the title of the column (icon's alternative text) will be resolved.
	 * @param pcaLayout The server based view for the popup.
	 * @param iconPath The relative path of the image file whose link will be displayed 
	 * for the column.
	 * @param rowID The row identifier passed as the "rowID" parameter.
	 * @param popupWidth The width of the popup.
	 * @param popupHeight The height of the popup.
	 */
	public PopupActionResultColumnInfo(String key, String width, Class<? extends ResourceBundle> resourceBundle, String pcaLayout, String iconPath, String rowID, int popupWidth, int popupHeight) {
		//value and column source not supported.
		super(key, null, null, width, resourceBundle);
		this.pcaLayout = pcaLayout;
		this.iconPath = iconPath;
		this.rowID = rowID;
		this.popupHeight = popupHeight;
		this.popupWidth = popupWidth;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#getValue(com.talrero.portal.service.portlet.IPortletBean, com.talrero.portal.service.portlet.IPortletBean)
	 */
	public String getValue(IPortletBean searchContextPortletBean, IPortletBean searchResultPortletBean) throws PortalException {
		IPortletURL renderURL = searchContextPortletBean.createRenderUrl();
        // Both state and parameters are cleared so that the popup URL starts from nothing
        // inherited from the current render request.
        renderURL.clearState();
        renderURL.clearParameters();
        // The popup is addressed at the search result portlet's thing ID, while the URL object
        // itself comes from the search context portlet.
        renderURL.setBaseURL(searchResultPortletBean.getPortletThingID().toString());
        renderURL.setPortletLayout(pcaLayout);
        renderURL.setParameter("rowID", rowID, false);
        // The nested URL with an empty URI carries page-level parameters; here it requests the
        // "shell.blank" shell for the popup content.
        IPortletURL baseURL = renderURL.addPortletURL(new URI(""));
        baseURL.setParameter("shell", "shell.blank");
        
        // When the popup finishes it loads a close page, which is handed the context portlet's own
        // finish URL as "returnUrl".
        IPortletURL finishURL = searchContextPortletBean.createRenderUrl();
        finishURL.clearState();
        finishURL.setBaseURL("/ui/app/close.html");
        IPortletURL finishBaseURL = finishURL.addPortletURL(new URI(""));
        // This cast requires the search context bean to be a BasicPortletBean; any other
        // implementation throws ClassCastException here.
        finishBaseURL.setParameter("returnUrl", ((BasicPortletBean)searchContextPortletBean).getFinishUrl());
        finishBaseURL.setParameter("hiddenRequest", "true");
        
        // The finish URL must be fully built before it is serialized into this parameter; anything
        // changed on it afterwards is not carried over.
        renderURL.setParameter("finishUrl", finishURL.toString());
        IPortletURL searchResultURL = renderURL.addPortletURL(searchResultPortletBean.getPortletThingID());
        searchResultURL.setPortletLayout("popupaction");
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("<a href='javascript:void(0)' onclick='");
        buffer.append("doActionUrl").append(searchContextPortletBean.getNamespace());
        // The URL is JavaScript-encoded because it is placed inside a double-quoted string in an
        // onclick handler.
        buffer.append("(\"").append(JSEncoder.encoder().encode(renderURL.toString())).append("\", true, ");
        // The width and height are passed as given, including the -1 defaults, which are never
        // replaced in the constructors.
        buffer.append(popupWidth).append(", ");
        buffer.append(popupHeight).append(")");

        // The icon is resolved only through the portlet's resource location, not through the skin
        // lookup.
        buffer.append("' ><img border='0' src='").append(searchContextPortletBean.getResourceLocation(iconPath, false)).append("' alt='");
        String altValue = getTitle();
        if (altValue != null) {
            buffer.append(altValue);
        }
        buffer.append("'/></a>");
		   
		return buffer.toString();
   	}
	
}
