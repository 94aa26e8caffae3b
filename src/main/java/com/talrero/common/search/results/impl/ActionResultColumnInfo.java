package com.talrero.common.search.results.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.PortalSystem;

import java.util.ResourceBundle;

/**
 * Concrete implementation of IResultColumnInfo for use in implementing a dynamic action 
 * within an outer portlet for a portlet based on the base search portlet.
 * 
 */
public class ActionResultColumnInfo extends ResultColumnInfo {
	
	/**
	 * The uri stub for the targeted action. This action, on the inner portlet serves as the target of the 
	 * inner portlet invocation.
	 */
	protected String pcaLayout = null;
	
	/**
	 * The path of the icon to be displayed for the action.
	 */
	protected String iconPath = null;
	
	/**
	 * The row identifier passed to the inner portlet as the "rowID" parameter.
	 */
	protected String rowID = null;
	
	/**
	 * Constructs a new instance with the given values; the portlet bean is not used.
	 */
	public ActionResultColumnInfo(String key, String width, Class<? extends ResourceBundle> resourceBundle, IPortletBean portletBean, String pcaLayout, String iconPath, String rowID) {
		// The portlet bean argument is dropped here, so two otherwise equal instances built with
		// different beans render the same link.
		this (key, width, resourceBundle, pcaLayout, iconPath, rowID);
	}
	
	/**
	 * Constructs a new instance of ActionResultColumnInfo with the given 
	 * values. 
	 * @param key The resource key suffix for the column. Used when displaying the title 
	 * of the column. Resolves to a key prefixed by "search.result.column".
	 * @param width The width of the column on the rendered view.
	 * @param resourceBundle The class referencing the resource bundle from which 
	 * the title of the column will be resolved as it appears on the rendered view.
	 * @param pcaLayout The pca layout of the action on the inner portlet.
	 * @param iconPath The relative path of the image file whose link will be displayed 
	 * for the column.
	 * @param rowID The row identifier passed as the "rowID" parameter.
	 */
	public ActionResultColumnInfo(String key, String width, Class<? extends ResourceBundle> resourceBundle, String pcaLayout, String iconPath, String rowID) {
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
		// The finish URL points back at the search result portlet's "searchresults" layout, so
		// cancelling or finishing the inner action returns to the result list.
		IPortletURL finishURL = searchResultPortletBean.createRenderUrl();
        finishURL.clearParameters();
        // The nested URL for the search context portlet is cleared as well, so none of that
        // portlet's current parameters leak into the return link.
        finishURL.addPortletURL(searchContextPortletBean.getURI()).clearParameters();
        finishURL.setPortletLayout("searchresults");        
         
		// The link itself targets the search context portlet with the configured layout, carrying
		// the row identifier and both return URLs.
		IPortletURL renderURL = searchContextPortletBean.createRenderUrl();
		renderURL.clearParameters();
		renderURL.setPortletLayout(pcaLayout);
		// The row identifier is set with the third argument false, unlike the two return URLs,
		// which use the two-argument form.
		renderURL.setParameter("rowID", rowID, false);
		// Cancel and finish both lead to the same place; changing one without the other makes the
		// two exits behave differently.
		renderURL.setParameter("_cancelUrl", finishURL.toString());
		renderURL.setParameter("_finishUrl", finishURL.toString());
		// The base URL is the context portlet's thing ID, so the link resolves against that
		// portlet rather than the page being rendered.
		renderURL.setBaseURL(searchContextPortletBean.getPortletThingID().toString());
		
        StringBuffer buffer = new StringBuffer();
        buffer.append("<a href='");
        buffer.append(renderURL.toString()).append("'>");
        
        // The title is inserted into the alt attribute without escaping, so a localized title
        // containing a single quote ends the attribute early.
        buffer.append("<img border='0' src='").append(resolveImageLocation(searchContextPortletBean, iconPath)).append("' alt='");
        String altValue = getTitle();
        // When no title resolves, the alt attribute is left empty rather than omitted.
        if (altValue != null) {
            buffer.append(altValue);
	    }	    
	    buffer.append("'/>");
	    buffer.append("</a>");
	    return buffer.toString();
	}
	
	/**
	 * Helper method which attempts to resolve location of the given image path using the skins framework. If the skins framework is unable
	 * to resolve the path, the path is resolved relative again to the given resourceBean.
	 * @param iconPath the relative path of the image to resolve
	 * @return the full resolved path of the image identified by the given relative path.
	 * @throws PortalException
	 */
	protected String resolveImageLocation(IPortletBean searchContextPortletBean, String iconPath) throws PortalException
	{			
		//attempt to resolve location using skins client properties framework.
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class); 
		// The skin lookup is tried first; the portlet's own resource location is used only when
		// the skin returns null for this path.
		ISkinMechanics sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin");
		String resolved = sm.getCurrentClientProperty(searchContextPortletBean.getPortletContext(), iconPath);
		if (resolved == null)
		{
			//fall back to the portlet's own resource location.
			resolved = searchContextPortletBean.getResourceLocation(iconPath, false);
		}
		return resolved;
	}
}
