package com.talrero.caf.faces.data.dir;

import java.util.ArrayList;

/**
 * A list of principal models, such as the value of a principal search field.
 */
public class PrincipalModelList extends ArrayList<PrincipalModel>
{
	/**
	 * Serialized instances depend on this value; keep it when fields change.
	 */
	private static final long serialVersionUID = 3326160405217768163L;

	public PrincipalModelList()
	{
	}
}
