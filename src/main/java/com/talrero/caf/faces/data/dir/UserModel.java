package com.talrero.caf.faces.data.dir;

/**
 * Model of a directory user.
 */
public class UserModel extends PrincipalModel
{
	/**
	 * Serialized instances depend on this value; keep it when fields change.
	 */
	private static final long serialVersionUID = 26160065575692L;

	/**
	 * The factory creates the model with this constructor, then sets its URI.
	 */
	public UserModel()
	{
	}
}
