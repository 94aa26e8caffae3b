package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.MetaException;

/*********************************************************************
* Represents the information stored for a thing with sort order.
*
 **********************************************************************/
public interface ISortInfo {
	int getSortID() throws MetaException;
	void setSortID(int defSort) throws MetaException;
	/**
	 * Stores the sort ID without declaring MetaException, unlike setSortID.
	 */
	void putSortInfo(int defSort);
}
