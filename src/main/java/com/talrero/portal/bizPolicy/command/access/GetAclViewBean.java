/*
 * Holds the one input of getAclView, the item ID, which handle reads through getItemID.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class GetAclViewBean extends CommandBean {

	private static final long serialVersionUID = 7478287200035221949L;

	protected IThingID m_itemID;


	@Override
	public void release() {
		super.release();
		// Cleared after the superclass release, so the bean keeps no item ID.
		m_itemID = null;
	}
	
	public IThingID getItemID() {
		return m_itemID;
	}
	public void setItemID(IThingID itemID) {
		m_itemID = itemID;
	}
}
