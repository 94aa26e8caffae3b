/*
 * Holds the parameters for a command that removes a security realm from an item: the item's ID,
 * the realm's ID and a recursive flag. After the base bean's own reset, release puts each of them
 * back to null or false.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class RemoveSecurityRealmBean extends CommandBean {
	private static final long serialVersionUID = -2868353458609121256L;

	protected IThingID m_itemID;
	protected IThingID m_securityRealmID;
	/**
	 * Defaults to false, as does any boolean field, and release sets it back to false.
	 */
	protected boolean m_recursive;
    
	@Override
	public void release() {
		super.release();
		m_itemID = null;
		m_securityRealmID = null;
		m_recursive = false;
	}

	public IThingID getItemID() {
		return m_itemID;
	}
	
	public void setItemID(IThingID thingID) {
		m_itemID = thingID;
	}

	public IThingID getSecurityRealmID() {
		return m_securityRealmID;
	}
	
	public void setSecurityRealmID(IThingID thingID) {
		m_securityRealmID = thingID;
	}

	public boolean isRecursive() {
		return m_recursive;
	}
	
	public void setRecursive(boolean recursive) {
		m_recursive = recursive;
	}
}
