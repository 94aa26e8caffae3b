package com.talrero.portal.system;

import com.talrero.portal.PortalException;

/**
 * Turns a URI string into an IURI; a resolver returns null for strings it does not handle.
 */
public interface IURIResolver
{
	/**
	 * Returns null for strings this resolver does not handle.
	 */
	public IURI acquireURI(String uri) throws PortalException;

	/**
	 * With lookup set, the resolver may consult its backing store to check the target. Resolvers
	 * that make no difference resolve as acquireURI(String).
	 */
	default public IURI acquireURI(String uri, boolean lookup) throws PortalException
	{
		// The lookup flag is ignored here. Resolvers that consult a store override this method.
		return acquireURI(uri);
	}
}
