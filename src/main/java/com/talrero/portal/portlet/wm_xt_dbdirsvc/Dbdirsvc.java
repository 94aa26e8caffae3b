/*
 * A directory service portlet bean that adds nothing to DirServicePortletBean except a fixed
 * serialization version ID.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc;

import com.talrero.portal.service.dir.impl.DirServicePortletBean;

public class Dbdirsvc extends DirServicePortletBean
{
	/** Default unique version ID */
	private static final long serialVersionUID = -875108964594485404L;

}
