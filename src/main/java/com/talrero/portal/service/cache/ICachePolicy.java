package com.talrero.portal.service.cache;

/**
 * An interface for cache policy implementations
 */

public interface ICachePolicy {
	/**
	 * Executes the multiple policies on single entry that are put under
	 * lookupCycle It calls the ICache methods to perform Cache specific
	 * Operations
	 */

	public void executePolicy();
}
