package com.talrero.portal.portlet.wm_xt_restfullink;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Portlet Bean for the restfullink xType.
 */
public class Restfullink extends DBOPortletBean{
    
	/**
	 * Fixed serial version keeps serialized beans compatible across builds.
	 */
	private static final long serialVersionUID = -5506436880315404875L;
     

    
    
    
}
