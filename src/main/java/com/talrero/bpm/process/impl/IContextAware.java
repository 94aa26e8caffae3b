package com.talrero.bpm.process.impl;

/**
 * Gives a context ID together with the ID of its root context.
 */
public interface IContextAware
{
	/**
	 * Returns the root context ID
	 */
	public String getRootContextID();
	
	/**
	 * Returns the context ID
	 */
	public String getContextID();
}
