/*
 * Application bean that sets its category and subcategory names when it is constructed.
 */
package com.talrero.portal.task.events.ui;

import com.talrero.caf.faces.bean.BaseApplicationBean;

public class Wm_task_orchestrator extends BaseApplicationBean {

	 public Wm_task_orchestrator() {
		super();
		setCategoryName("CafApplication");
	    setSubCategoryName("wm_task_orchestrator");
	  }
}
