package com.talrero.portal.portlet.wm_xt_sysdirsvc.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_sysdiruser.SysdiruserThing;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * User of the system directory, stored as a wm_xt_sysdiruser thing.
 */
public class SysDirUserView extends SysDirPrincipalView implements IDirUser
{
	private static final long serialVersionUID = 3460945180356121766L;

	public SysDirUserView(IThingID thingID, IThingID dirServiceID, String dn, int type, String name, String email)
	{
		super(thingID, dirServiceID, dn, type, name, email);
	}

	/**
	 * Read from the user thing each time, so a change takes effect without a new view.
	 */
	public boolean isDisabled() throws PortalException
	{
		IThing thing = m_thingID.getThing();
		// A missing thing, or one that is not a SysdiruserThing, counts as not disabled.
		return (thing instanceof SysdiruserThing) && ((SysdiruserThing) thing).isDisabled();
	}
}
