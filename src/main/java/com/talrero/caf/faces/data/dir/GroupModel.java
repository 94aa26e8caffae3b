package com.talrero.caf.faces.data.dir;

/**
 * Model of a directory group.
 */
public class GroupModel extends PrincipalModel
{
	/**
	 * Serialized instances depend on this value; keep it when fields change.
	 */
	private static final long serialVersionUID = 4188998601222L;

	/**
	 * The factory creates the model with this constructor, then sets its URI.
	 */
	public GroupModel()
	{
	}
}
