/*
 * Before rendering, sets cancelUrl and finishUrl to the previous request URL from the request's
 * presentation data when they have no value yet. Without presentation data nothing is set.
 */
package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.impl.BasePortletControllerBean;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;

import javax.servlet.http.HttpServletRequest;

/**
 * Controller bean that defaults the cancel and finish URLs to the previous request URL
 * before rendering.
 */
public class NewRestfulControllerBean extends BasePortletControllerBean {
	private static final long serialVersionUID = -3650801042622385094L;

	@Override
	public void preRender(HttpServletRequest request) throws PortalException {
		IPresentationData pd = PresentationData.getPresentationData(request);
		if (pd != null) {
			// A null current URL, or one starting with "/webservices/", leaves both properties
			// untouched.
			if (pd.getCurrentRequestURL() != null  && !pd.getCurrentRequestURL().startsWith("/webservices/")) {
				// Only an unset property gets the default, so an existing cancelUrl or finishUrl
				// is never overwritten; the value is stored with setSessionProperty.
				if (getProperty("cancelUrl") == null) {
					setSessionProperty("cancelUrl", pd.getPreviousRequestURL());
				}
				if (getProperty("finishUrl") == null) {
					setSessionProperty("finishUrl", pd.getPreviousRequestURL());
				}
			}
		}
	}
}
