/*
 * Stand-in for com.pcbsys.nirvana.nJMS.XAConnectionFactoryImpl of the UM messaging client, which no
 * public registry serves: an administered XA connection factory for a realm, bound into JNDI by the
 * portal.
 */
package com.pcbsys.nirvana.nJMS;

import java.io.Serializable;

/**
 * Unlike the client's class, this stub implements no javax.jms.XAConnectionFactory.
 */
public class XAConnectionFactoryImpl implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String realm;

	public XAConnectionFactoryImpl(String realm)
	{
		this.realm = realm;
	}

	public String toString()
	{
		return "XAConnectionFactoryImpl[" + realm + "]";
	}
}
