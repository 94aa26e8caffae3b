/*
 * Adds only the IDirGroup type to SysDirPrincipalView; all state and behaviour come from the
 * superclass, to which the constructor passes every argument unchanged.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.view;

import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Group of the system directory, stored as a wm_xt_sysdirgroup thing.
 */
public class SysDirGroupView extends SysDirPrincipalView implements IDirGroup
{
	private static final long serialVersionUID = -1860331862715512375L;

	public SysDirGroupView(IThingID thingID, IThingID dirServiceID, String dn, int type, String name, String email)
	{
		super(thingID, dirServiceID, dn, type, name, email);
	}
}
