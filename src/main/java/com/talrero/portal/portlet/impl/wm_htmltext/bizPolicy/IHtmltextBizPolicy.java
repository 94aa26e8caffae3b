package com.talrero.portal.portlet.impl.wm_htmltext.bizPolicy;

import com.talrero.portal.bizPolicy.biz.portlet.IPortletPolicy;

/**
 * Business policy for the HTML text portlet
 */
public interface IHtmltextBizPolicy extends IPortletPolicy
 {

}
