/*
 * Stand-in for com.pcbsys.nirvana.client.nSessionFactory of the UM messaging client, which no public
 * registry serves: creates and closes sessions.
 */
package com.pcbsys.nirvana.client;

public class nSessionFactory
{
	public static nSession create(nSessionAttributes attributes)
		throws nIllegalArgumentException
	{
		if (attributes == null)
			throw new nIllegalArgumentException("No session attributes given");
		return new nSession(attributes);
	}

	public static void close(nSession session)
		throws nIllegalArgumentException
	{
		if (session == null)
			throw new nIllegalArgumentException("No session given");
		session.close();
	}
}
