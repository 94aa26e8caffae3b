/*
 * Stores a template ID and a processed flag for a workspace. The getters read them,
 * setWorkspaceInfo writes both together and may throw MetaException, and putWorkspaceInfo takes
 * the same pair without declaring an exception.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/*********************************************************************
* Represents the information stored for a workspace.
 **********************************************************************/
public interface IWorkspaceInfo {
	IThingID getTemplateID() throws MetaException;

	boolean getIsProcessed() throws MetaException;

	void setWorkspaceInfo(IThingID templateID, boolean isProcessed) throws MetaException;
	void putWorkspaceInfo(IThingID templateID, boolean isProcessed);
}
