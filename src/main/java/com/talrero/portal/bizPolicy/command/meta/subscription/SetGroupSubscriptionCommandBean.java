package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * <code>SetGroupSubscriptionCommandBean</code> contains the group URI and the owner URI as well as the other parameters from the base class. This command bean allows the user to
 * enter a group subscriptions, which will apply to all the users in the group.
 */
public class SetGroupSubscriptionCommandBean extends SetSubscriptionCommandBean {
	/**
	 * Adds a group and an owner to the base subscription bean. When the group is null, the command
	 * falls back to the base bean's subscriber list.
	 */
	private static final long serialVersionUID = 8736053383897594043L;
	protected IThingID m_groupURI = null;
	protected IThingID m_ownerURI = null;

	/**
	 * <code>release</code> resets the instance variables
	 */
	@Override
	public void release() {
		// The base fields are cleared too, so a pooled bean carries nothing over to the next
		// request.
		super.release();
		m_groupURI = null;
		m_ownerURI = null;
	}

	/**
	 * <code>getOwnerURI</code> gets the subscription owner id
	 * 
	 * @return owner id
	 */
	public IThingID getOwnerURI() {
		return m_ownerURI;
	}

	/**
	 * <code>setOwnerURI</code> sets the subscription owner id
	 * 
	 * @param ownerURI
	 */
	public void setOwnerURI(IThingID ownerURI) {
		m_ownerURI = ownerURI;
	}

	/**
	 * <code>getGroupURI</code>
	 * 
	 * @return group id
	 */
	public IThingID getGroupURI() {
		return m_groupURI;
	}

	/**
	 * <code>setGroupURI</code>
	 * 
	 * @param groupURI
	 */
	public void setGroupURI(IThingID groupURI) {
		m_groupURI = groupURI;
	}
}
