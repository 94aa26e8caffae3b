/*
 * Declares a portlet bean that adds only a serialization ID to DBOPortletBean.
 */
package com.talrero.portal.portlet.wm_xt_shell;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Portlet Shell
 * 
 */
public class Shell extends DBOPortletBean
{
  private static final long    serialVersionUID = 9156672605854471457L;


}
