package com.talrero.bpm.noodle.impl;

import com.talrero.bpm.noodle.IUserTabSetService;

/**
 * Holds the user tab set service installed by the workspace component; null while none is.
 */
public class UserTabSetServiceFactory
{
	private static volatile IUserTabSetService service;

	public static void setUserTabSetService(IUserTabSetService tabSetService)
	{
		service = tabSetService;
	}

	/**
	 * Returns null while no service is installed; unlike the workspace provider getter, nothing
	 * here throws.
	 */
	public static IUserTabSetService getUserTabSetService()
	{
		return service;
	}
}
