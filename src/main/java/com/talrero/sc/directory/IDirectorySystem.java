package com.talrero.sc.directory;

/**
 * Entry point of the directory system; all work is done through sessions.
 */
public interface IDirectorySystem
{
	/**
	 * DirectorySession keeps no state of its own, so a session may be reused.
	 */
	public IDirectorySession createSession() throws DirectoryException;
}
