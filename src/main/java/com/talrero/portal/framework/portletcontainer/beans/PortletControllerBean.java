/*
 * Controller bean for portlet container portlets; it adds nothing to BasePortletControllerBean
 * beyond a serialVersionUID.
 */
package com.talrero.portal.framework.portletcontainer.beans;

import com.talrero.portal.framework.portlet.impl.BasePortletControllerBean;

public class PortletControllerBean extends BasePortletControllerBean
{
	private static final long serialVersionUID = 681527067622600653L;
}
