package com.talrero.common.search.results.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.PortalSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Concrete implementation of IResultColumnInfo for use navigating directly to a target page (as opposed to diving into the editor
 * of a portlet).
 * 
 */
public class PortalPageLinkResultColumnInfo extends ResultColumnInfo {
	
	/**
	 * The path of the icon to be displayed for the action.
	 */
	protected String iconPath = null;
	
	/**
	 * The URI of the target page.
	 */
	protected String targetPage = null;
	
	/**
	 * The URI of the target portlet instance on the target page.
	 */
	protected String targetPortlet = null;
	
	/**
	 * A map of the parameters to be passed to the portlet on the target page.
	 */
	protected Map<String, String> portletParameters = null;

	/**
	 * Constructs a new instance linking to the given portlet on the given page with a single parameter.
 	 * @param key The resource key suffix for the column.
	 * @param width The width of the column.
	 * @param resourceBundle the class referencing the resource bundle from which the title of the column is resolved.
	 * @param iconPath the relative path of the icon to display.
	 * @param targetPage the URI of the target page on which the portlet instance targeted is located.
	 * @param targetPortlet the URI of the targeted portlet.
	 * @param portletParameterName the parameter name to be passed to the targeted portlet.
	 * @param parameterValue the parameter value to be passed to the targeted portlet.
	 */
	public PortalPageLinkResultColumnInfo(String key, String width, Class<? extends ResourceBundle> resourceBundle, String iconPath, String targetPage, String targetPortlet, String portletParameterName, String parameterValue) {
		// The seven-argument constructor first stores null for the map, and the next line replaces
		// it with a one-entry map.
		this(key, width, resourceBundle, iconPath, targetPage, targetPortlet, null);
		portletParameters = new HashMap<String, String>();
		//Add single parameter to map.
		portletParameters.put(portletParameterName, parameterValue);
	}
	
	/**
	 * Constructs a new instance linking to the given portlet on the given page.
 	 * @param key The resource key suffix for the column.
	 * @param width The width of the column.
	 * @param resourceBundle the class referencing the resource bundle from which the title of the column is resolved.
	 * @param iconPath the relative path of the icon to display.
	 * @param targetPage the URI of the target page on which the portlet instance targeted is located.
	 * @param targetPortlet the URI of the targeted portlet.
	 * @param portletParameters A map of parameters passed to the targeted portlet. If parameter values are enclosed within 
	 * 	braces (i.e. {arg}) then the parameter value is not encoded.
	 */
	public PortalPageLinkResultColumnInfo(String key, String width, Class<? extends ResourceBundle> resourceBundle, String iconPath, String targetPage, String targetPortlet, Map<String, String> portletParameters) {
		//value and column source not supported.
		super(key, null, null, width, resourceBundle);
		this.iconPath = iconPath;
		this.targetPage = targetPage;
		this.targetPortlet = targetPortlet;
		this.portletParameters = portletParameters;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.common.search.results.IResultColumnInfo#getValue(com.talrero.portal.service.portlet.IPortletBean, com.talrero.portal.service.portlet.IPortletBean)
	 */
	public String getValue(IPortletBean searchContextPortletBean, IPortletBean searchResultPortletBean) throws PortalException {
		
		// The target page string must resolve to an IThingID; any other URI type fails the cast.
		IThingID targetID = (IThingID)PortalSystem.getPortalSystem().acquireURI(targetPage);
		IPortletURL targetPageUrl = searchContextPortletBean.createRenderUrl();
		// Layout and method are nulled as well as clearing state and parameters, so the link opens
		// the page itself and not a portlet view.
		targetPageUrl.clearState();	
		targetPageUrl.clearParameters();
		targetPageUrl.setPortletLayout(null);
		targetPageUrl.setPortletMethod(null);
		targetPageUrl.setBaseURL(targetID.toString());
		IPortletURL targetPortletUrl = targetPageUrl.addPortletURL(PortalSystem.getPortalSystem().acquireURI(targetPortlet));
		Map.Entry<String, String> entry;
		String key;
		String value;
		boolean isMacro;
		// The map is read on every render, so a null map, or a null parameter value in it, throws
		// here.
		for(Iterator<Map.Entry<String, String>> it = portletParameters.entrySet().iterator(); it.hasNext(); ){
			entry =it.next();
			key = entry.getKey();
			value = entry.getValue();
			// A value wrapped in braces is passed unencoded and left for later substitution; a
			// plain value is encoded. For example "{id}" is not encoded, while "a b" is.
			isMacro = value.startsWith("{") && value.endsWith("}");
			targetPortletUrl.setParameter(key, value, !isMacro);
		}
		
        StringBuffer buffer = new StringBuffer();
        buffer.append("<a href='");
        buffer.append(targetPageUrl.toString()).append("'>");
        buffer.append("<img border='0' src='").append(resolveImageLocation(searchContextPortletBean, iconPath)).append("' alt='");
        String altValue = getTitle();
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
		// Missing skin resolution falls back to the portlet's resource location for the same
		// relative path.
		ISkinMechanics sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin");
		String resolved = sm.getCurrentClientProperty(searchContextPortletBean.getPortletContext(), iconPath);
		if (resolved == null)
		{

			resolved = searchContextPortletBean.getResourceLocation(iconPath, false);
		}
		return resolved;
	}
}
