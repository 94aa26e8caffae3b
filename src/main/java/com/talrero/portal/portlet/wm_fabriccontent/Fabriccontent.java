/*
 * A JSP portlet bean that adds nothing of its own: its constructor and release only call
 * JspPortletBean.
 */
package com.talrero.portal.portlet.wm_fabriccontent;

import com.talrero.portal.framework.portlet.beans.JspPortletBean;

public class Fabriccontent extends JspPortletBean
{

    public Fabriccontent()
    {
        super();
    }

    public void release()
    {
        super.release();
    }
}
