/*
 * A Workspace that acts as its own template. getTemplateID returns this thing's own id, and the
 * workspace-info put and set methods do nothing. Its pages come from spTemplatePages through the
 * shared paged-list helper.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.ITemplate;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.ResultSetUtil;

public class Template extends Workspace implements ITemplate {
	private static final long serialVersionUID = 8015760977684507590L;
	public Template(IThingID thingID) {
		super(thingID);
	}
	public Template() {
	}
	
	/**
	 * Passes the index range and this template's database id to ResultSetUtil.basicPagedThingList,
	 * which calls spTemplatePages.
	 */
	public IThingIDList getPages(int startIndex, int endIndex) throws MetaException {
		IThingIDList pages;
		pages = ResultSetUtil.basicPagedThingList(startIndex, endIndex, new Object[]{getDbID()}, "spTemplatePages", mc);
		return pages;
	}

	public void putWorkspaceInfo(IThingID templateID, boolean isProcessed) {
		return;
	}	
	

	public void setWorkspaceInfo(IThingID templateID, boolean isProcessed)
			throws MetaException {
	}	
	
	public IThingID getTemplateID() throws MetaException {
		return thingID;
	}
}
