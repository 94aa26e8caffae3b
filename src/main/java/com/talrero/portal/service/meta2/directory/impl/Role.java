package com.talrero.portal.service.meta2.directory.impl;

import com.talrero.portal.service.meta2.directory.IRole;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * A role is a group subtype; it adds no state and shares group loading and the ban on renaming.
 */
public class Role
extends Group
implements IRole
{
	private static final long serialVersionUID = 8999482424188102741L;

	public Role()
	{
		super();
	}


	/**
	** Construct a new role object with the given id.
	*/
	public Role(IThingID ID)
	{
		super(ID);
	}
}
