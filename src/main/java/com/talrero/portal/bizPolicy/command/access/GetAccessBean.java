package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * Input bean shared by getAccess and getAccessEx; holds the item to check and the user or group to
 * check it for.
 */
public class GetAccessBean extends CommandBean {

	private static final long serialVersionUID = -3906120707088585132L;

	protected IThingID m_itemID;
	protected IURI m_userID;

	@Override
	public void release() {
		super.release();
		// Fields are cleared on release so a reused bean does not carry a previous request's IDs.
		m_itemID = null;
		m_userID = null;
	}

	/**
	 * Gets the itemID value for this GetAccessBean.
	 *
	 * @return itemID
	 */
	public IThingID getItemID() {
		return m_itemID;
	}


	/**
	 * Sets the itemID value for this GetAccessBean.
	 *
	 * @param itemID
	 */
	public void setItemID(IThingID itemID) {
		m_itemID = itemID;
	}


	/**
	 * Gets the userID value for this GetAccessBean.
	 *
	 * @return userID
	 */
	public IURI getUserID() {
		return m_userID;
	}

	/**
	 * Sets the userID value for this GetAccessBean.
	 *
	 * @param userID
	 */
	public void setUserID(IURI userID) {
		m_userID = userID;
	}

}
