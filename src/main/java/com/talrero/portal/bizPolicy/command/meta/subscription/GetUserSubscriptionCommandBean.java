package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class GetUserSubscriptionCommandBean extends CommandBean {
	
	private static final long serialVersionUID = -7469062099353446340L;
	/**
	 * Holds a single resource URI; subclasses add more fields and must clear them in release().
	 */
	protected IThingID m_resourceURI = null;
	protected IThingID m_userID = null;
	
	/** Default constructor. */
	public GetUserSubscriptionCommandBean() {
		super();
	}
	
	/** Clears the cached values from the bean. As this is meant to be pooled, it will be re-initialized
	*	at a later point. */
        @Override
	public void release() {
		super.release();
		m_resourceURI = null;
		// Beans are pooled and reused, so both IDs must be cleared here or the next request would
		// see stale values.
		m_userID = null;
	}

	public IThingID getResourceURI() {
		return m_resourceURI;
	}
	
	public void setResourceURI( IThingID resourceURI ) {
		m_resourceURI = resourceURI;
	}
	
	public IThingID getUserID() {
		return m_userID;
	}
	
	public void setUserID( IThingID userID ) {
		m_userID = userID;
	}
}
