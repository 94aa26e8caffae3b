package com.talrero.portal.portlet.wm_systemcontent;

import com.talrero.portal.framework.portlet.beans.JspPortletBean;

/**
 * Portlet bean for system content; all behaviour comes from JspPortletBean, this class adds
 * nothing beyond the release hook.
 */
public class Systemcontent extends JspPortletBean
{

 /**
  * any code that needs to be run when the portlet is unloaded.
  */
 public void release()
 {
  // Keep this call so the parent bean still releases its own state when the portlet is unloaded.
  super.release();
 }

}
