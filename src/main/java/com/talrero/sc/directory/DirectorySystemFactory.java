package com.talrero.sc.directory;

import com.talrero.sc.directory.impl.DirectorySystem;

/**
 * Gives the directory system, which works on the portal's directory services.
 */
public class DirectorySystemFactory
{
	/**
	 * One instance per class loader, made when this class is loaded.
	 */
	private static final IDirectorySystem s_directorySystem = new DirectorySystem();

	public static IDirectorySystem getDirectorySystem()
	{
		return s_directorySystem;
	}
}
