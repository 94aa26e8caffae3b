package com.talrero.caf.faces.data.dir;

/**
 * Model of a directory role.
 */
public class RoleModel extends PrincipalModel
{
	/**
	 * Serialized instances depend on this value; keep it when fields change.
	 */
	private static final long serialVersionUID = 8199790616358L;

	/**
	 * The factory creates the model with this constructor, then sets its URI.
	 */
	public RoleModel()
	{
	}
}
