package com.talrero.bpm.noodle;

/**
 * Knows which folders are open as tabs in a user's tab set.
 */
public interface IUserTabSetService
{
	/**
	 * True when the folder with this ID is open as a tab in the tab set.
	 */
	public boolean isTabExists(String folderID) throws Exception;
}
