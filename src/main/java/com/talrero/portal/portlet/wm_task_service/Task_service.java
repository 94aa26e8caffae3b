/*
 * Portlet bean that adds nothing of its own; release only runs the inherited JspPortletBean
 * cleanup.
 */
package com.talrero.portal.portlet.wm_task_service;

import com.talrero.portal.framework.portlet.beans.JspPortletBean;

public class Task_service extends JspPortletBean {

	private static final long serialVersionUID = -2359952724409073569L;



	public void release() {
		super.release();
	}
}
