package com.talrero.portal.system;

/**
 * Tracks the registered IURIResolver services together with their service ranking.
 */
public interface IURIResolverTracker
{
	/**
	 * The resolvers ordered by descending service ranking; never null.
	 */
	public IURIResolver[] getOrderedResolvers();
}
