/*
 * Adds nothing to DBOPortletBean except a fixed serialVersionUID for serialization compatibility.
 */
package com.talrero.portal.portlet.wm_xt_comments_container;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Comments_container extends DBOPortletBean {
	private static final long serialVersionUID = 506306768817992650L;


}
