/*
 * Extends a thing with workspace information and lets callers replace its whole reference list or
 * drop a single reference by ID.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/*********************************************************************
* Represents an Intelliscope workspace.
 **********************************************************************/
public interface IWorkspace extends IThing, IWorkspaceInfo {
	void setReferences(IThingIDList refs) throws MetaException;
	/**
	 * Works alongside setReferences: that method takes a whole IThingIDList, while this one takes
	 * a single IThingID.
	 */
	void removeReference(IThingID refID) throws MetaException;
}
