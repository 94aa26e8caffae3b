/*
 * Presents an external directory user model as a portal IDirUser, adding a disabled flag, read
 * from user models, to the principal properties.
 */
package com.zallador.dir.extdirsvc.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.zallador.dir.extdirsvc.datamodel.IPrincipalModel;
import com.zallador.dir.extdirsvc.datamodel.IUserModel;

/**
 * A user of an external directory.
 */
public class ExtDirUserView extends ExtDirPrincipalView implements IDirUser
{
	private static final long serialVersionUID = -3046129385532170711L;

	public ExtDirUserView(IThingID dirServiceID, IPrincipalModel model) throws PortalException
	{
		super(dirServiceID, model);
	}

	/**
	 * Only user models can mark a user disabled.
	 */
	public boolean isDisabled() throws PortalException
	{
		// A model that is not an IUserModel is reported as enabled.
		return (m_model instanceof IUserModel) && ((IUserModel) m_model).isUserDisabled();
	}

	public Object getProperty(String name) throws PortalException
	{
		// Checked before the shared names, so "disabled" in any case gives a Boolean.
		if ("disabled".equalsIgnoreCase(name))
			return Boolean.valueOf(isDisabled());
		return super.getProperty(name);
	}
}
