package com.talrero.common.search.results;

import com.talrero.portal.service.portlet.IPortletBean;

/**
 * Result action that can supply an image whose markup depends on the given portlet bean.
 */
public interface IResultActionImageInfo extends IResultActionInfo {
	/**
	 * Return the string to use for displaying the image for a result action.
	 * Generally this is used if the result action wants to vary an image for the action being called.  A null
	 * or blank response indicates to the portal that the IResultInfo is doing its own display using HTML + CSS
	 * (etc),with custom JavaScript, or is sufficiently complicated to where a value link will not
	 * generate the proper results.
	 *
	 * @param pPortletBean portletBean result action is to be based off of
	 *
	 * @return non-blank HTML string, if not using HTML, use 'custom'
	 */
	public String getDisplayImage(IPortletBean pPortletBean);
}
