/*
 * Paging state for directory principal listings, tied to a directory service ID, sorted by "name"
 * by default, and reporting that totals are available.
 */
package com.talrero.portal.service.dir.impl;

import com.talrero.portal.service.dir.IDirPagingCookie;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.system.IURI;

/**
 * DirPagingCookie component.
 */
public class DirPagingCookie extends BasePagingCookie implements IDirPagingCookie {
	protected IThingID m_directoryServiceID;
	
	public DirPagingCookie(IThingID directoryServiceID) {
		m_directoryServiceID = directoryServiceID;
		setSort("name");
	}
	
	public IThingID getDirectoryServiceID() {
		return m_directoryServiceID;
	}
	
	public IURI getResourceID() {
		// The directory service ID is also returned as the resource ID, which works because
		// IThingID can be used as an IURI.
		return m_directoryServiceID;
	}
	
	public boolean supportsTotal() {
		return true;
	}
}
