/*
 * Subclasses the database-object portlet bean, adding only a fixed serialization identity.
 */
package com.talrero.portal.portlet.wm_xt_calendar;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 *  Bean for the calendar portlet.
 */

public class Calendar extends DBOPortletBean {

	/**
	 * Fixed so serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = -1518120837656959404L;

}
