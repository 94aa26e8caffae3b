/*
 * Stand-in for com.pcbsys.nirvana.client.nSessionAttributes of the UM messaging client, which no
 * public registry serves: the realm address(es) a session talks to, given as a comma-separated list.
 */
package com.pcbsys.nirvana.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class nSessionAttributes
{
	private final List<String> realms;

	public nSessionAttributes(String realm)
		throws nIllegalArgumentException
	{
		if (realm == null)
			throw new nIllegalArgumentException("No realm name given");
		List<String> list = new ArrayList<String>();
		for (String r : realm.split(","))
		{
			if (r.trim().length() > 0)
				list.add(r.trim());
		}
		if (list.isEmpty())
			throw new nIllegalArgumentException("No realm name given");
		realms = Collections.unmodifiableList(list);
	}

	public String toString()
	{
		return String.join(",", realms);
	}
}
