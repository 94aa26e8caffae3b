/*
 * Contract for turning a primary folder and a mask into the logging folder name.
 */
package com.talrero.rtl.logging;

public interface ILoggingFolderCreator {
	/**
	 * The manager passes a null mask when the log4j.folder.mask property is unset.
	 */
	public String createFolder(String primaryFolder, String folderMask);
}
