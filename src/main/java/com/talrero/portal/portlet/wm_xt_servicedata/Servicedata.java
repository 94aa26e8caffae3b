/*
 * A portlet bean for service data that takes all its behavior from DBOPortletBean.
 */
package com.talrero.portal.portlet.wm_xt_servicedata;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Servicedata extends DBOPortletBean {}
