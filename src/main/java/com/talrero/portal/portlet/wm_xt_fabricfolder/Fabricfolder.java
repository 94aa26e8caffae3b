package com.talrero.portal.portlet.wm_xt_fabricfolder;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Extended X-Type: fabricfolder.
 * 
 */
public class Fabricfolder extends DBOPortletBean {

}
