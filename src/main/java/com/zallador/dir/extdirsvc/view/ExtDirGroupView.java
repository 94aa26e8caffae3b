/*
 * Presents an external directory group model as a portal IDirGroup; all behaviour comes from
 * ExtDirPrincipalView, including creating the portal group on its first ID lookup.
 */
package com.zallador.dir.extdirsvc.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.zallador.dir.extdirsvc.datamodel.IPrincipalModel;

/**
 * A group of an external directory.
 */
public class ExtDirGroupView extends ExtDirPrincipalView implements IDirGroup
{
	private static final long serialVersionUID = 4477283659306208961L;

	public ExtDirGroupView(IThingID dirServiceID, IPrincipalModel model) throws PortalException
	{
		super(dirServiceID, model);
	}
}
