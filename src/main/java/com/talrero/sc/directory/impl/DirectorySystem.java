package com.talrero.sc.directory.impl;

import com.talrero.sc.directory.IDirectorySession;
import com.talrero.sc.directory.IDirectorySystem;

/**
 * Directory system backed by the portal directory system.
 */
public class DirectorySystem implements IDirectorySystem
{
	public IDirectorySession createSession()
	{
		// Each call returns a new session, so callers never share one.
		return new DirectorySession();
	}
}
