/*
 * Role-provider portlet bean whose inherited editing logic gets StaticroleThing's property list,
 * so principals is the property it edits.
 */
package com.talrero.portal.portlet.wm_xt_staticrole;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.impl.role.RoleProviderPortletBean;

public class Staticrole extends RoleProviderPortletBean {
	private static final long serialVersionUID = 3977467010555012148L;

	@Override
	protected String[] getRolePropertyNames() {
		return StaticroleThing.ALL_PROPS;
	}

	public void EditRole() throws PortalException {
		super.EditRole();
	}

}
