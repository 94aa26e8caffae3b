package com.talrero.bpm.noodle.impl;

import com.talrero.bpm.noodle.IWorkspaceServiceProvider;

/**
 * Holds the workspace service provider installed by the workspace component.
 */
public class WorkspaceServiceProviderFactory
{
	private static volatile IWorkspaceServiceProvider provider;

	public static void setWorkspaceServiceProvider(IWorkspaceServiceProvider wsProvider)
	{
		provider = wsProvider;
	}

	/**
	 * @throws IllegalStateException when no workspace component has installed a provider
	 */
	public static IWorkspaceServiceProvider getWorkspaceServiceProvider()
	{
		// The field is read once, so the null check and the return see the same provider even if
		// another thread replaces it.
		IWorkspaceServiceProvider p = provider;
		if (p == null)
			throw new IllegalStateException("No workspace service provider is installed");
		return p;
	}
}
