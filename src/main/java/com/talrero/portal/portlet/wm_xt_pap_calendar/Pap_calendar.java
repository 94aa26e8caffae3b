/*
 * A portlet bean that adds no members; its behavior comes entirely from DirServicePortletBean,
 * with a fixed serialization version.
 */
package com.talrero.portal.portlet.wm_xt_pap_calendar;

import com.talrero.portal.service.dir.impl.DirServicePortletBean;

public class Pap_calendar extends DirServicePortletBean
{
   private static final long serialVersionUID = -1220199337124120989L;

}
