/*
 * A portlet bean that adds nothing to DBOPortletBean except a fixed serialization version.
 */
package com.talrero.portal.portlet.wm_xt_comment_entry;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Comment_entry extends DBOPortletBean {
    private static final long serialVersionUID = 8568179567984370590L;
    
}
