package com.talrero.portal.portlet.impl.wm_xt_relativelink;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * DBO-based wrapper for the Relativelink XType. </p>
 * 
 */
public class Relativelink 
	extends DBOPortletBean
	implements IRelativelinkConstants {
	/**
	 * Fixed serial id so serialized beans still load when this class is recompiled.
	 */
	private static final long serialVersionUID = 2600553681448771666L;

}
