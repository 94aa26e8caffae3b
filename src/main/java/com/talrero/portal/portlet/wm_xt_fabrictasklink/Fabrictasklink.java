package com.talrero.portal.portlet.wm_xt_fabrictasklink;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/** 
  * The wm_xt_fabrictasklink backing bean extention class.
  */
public class Fabrictasklink extends DBOPortletBean
{
    /**
     * Fixed so serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 7321611073762007976L;
}
