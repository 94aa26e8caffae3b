package com.talrero.rtl.locator.container.impl;

import com.talrero.rtl.locator.impl.FileLocator;

/**
 * This is a marker concrete class for locators resolving locations relative to
 * container/public/applications directory.
 */
public class ContainerAppsLocator extends FileLocator
{
	/**
	 * the class constructor.
	 */
	public ContainerAppsLocator()
	{
	}
	
	/**
	 * the class constructor.
	 * 
	 * @param dir
	 *            [interpolation point] [not null] the directory relative to
	 *            which the locator is resolving the locations of StreamLocator
	 *            objects
	 * @param protocol
	 *            [interpolation point] [not null] the protocol alias used to
	 *            access locations resolved by this StreamLocator
	 */
	public ContainerAppsLocator(String dir, String protocol)
	{
		// Only the type differs from FileLocator, so the locator can be told apart by class.
		super(dir, protocol);
	}

}
