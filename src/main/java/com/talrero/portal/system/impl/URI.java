/*
 * Keeps the old package name usable by passing both constructors straight to the system URI class.
 */
package com.talrero.portal.system.impl;

/**
 * @deprecated Please use com.talrero.portal.system.URI instead.
 */
@Deprecated
public class URI extends com.talrero.portal.system.URI
{
	private static final long serialVersionUID = 9188699883971241301L;

	public URI()
	{
		super();
	}

	public URI(String uri)
	{
		super(uri);
	}
}
