/*
 * Two parallel queries return ID lists filtered by an extended-type code and an integer key, one
 * for scheduled deletions and one for failed deletions; both report errors through MetaException.
 */
package com.talrero.portal.service.meta2.query;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/*********************************************************************
* Represents information and queries related to deletion.
 *********************************************************************/
public interface IDeletionInfo {
	IThingIDList listScheduledDeletionIDs(int xTypeFilter, int key) throws MetaException;
	IThingIDList listFailedDeletionIDs(int xTypeFilter, int key) throws MetaException;
}
