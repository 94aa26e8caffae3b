/*
 * Declares how IPortletURL objects are built from a base URL string, and names three URL kinds.
 */
package com.talrero.portal.service.portlet;

public interface IPortletURLFactory
{
	public static final String RENDER = "render";
	public static final String ACTION = "action";
	public static final String RESOURCE = "resource";

	IPortletURL createPortletURL(String baseURL);
}
