package com.talrero.rtl.locator.container.impl;

import com.talrero.rtl.locator.impl.FileLocator;

/**
 * This is a marker concrete class for locators resolving locations relative to
 * container/public directory.
 */
public class ContainerLocator extends FileLocator
{
	/**
	 * the class constructor.
	 */
	public ContainerLocator()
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
	public ContainerLocator(String dir, String protocol)
	{
		// Behaviour is all FileLocator; the subclass exists so this location can be registered by
		// its own type.
		super(dir, protocol);
	}

}
