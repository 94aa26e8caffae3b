package com.talrero.portal.portlet.wm_xt_dbrole;

import com.talrero.portal.service.dir.impl.role.RoleProviderPortletBean;

/** Configuration bean for a role provider whose membership is decided by SQL queries against a datasource. */
public class Dbrole extends RoleProviderPortletBean {
	private static final long serialVersionUID = -652424526928571511L;

	/**
	 * The role editor shows and edits exactly these property names, so a property added to
	 * ALL_PROPS appears there too.
	 */
	@Override
	protected String[] getRolePropertyNames() {
		return DbroleThing.ALL_PROPS;
	}
}
