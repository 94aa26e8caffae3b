/*
 * Adds a readable and writable integer folder-type code to a container; IFolderType declares a
 * matching set of int codes.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;

/*********************************************************************
* Represents an Intelliscope folder.
 **********************************************************************/
public interface IFolder extends IContainer {
	int getFolderType() throws MetaException;

	void setFolderType(int folderType) throws MetaException;
}
