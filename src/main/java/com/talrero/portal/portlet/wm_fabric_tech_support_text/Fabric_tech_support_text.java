/*
 * A JSP portlet bean that adds no behavior of its own: its constructor and release only call
 * JspPortletBean.
 */
package com.talrero.portal.portlet.wm_fabric_tech_support_text;

import com.talrero.portal.framework.portlet.beans.JspPortletBean;

public class Fabric_tech_support_text extends JspPortletBean
{

    public Fabric_tech_support_text()
    {
        super();
    }

    public void release()
    {
        super.release();
    }
}
