package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Inherits the resource and user fields; the user ID is hidden from the property descriptors
 * below.
 */
public class GetGroupSubscriptionCommandBean extends GetUserSubscriptionCommandBean {
	
	private static final long serialVersionUID = -2628534724731203286L;
	protected IThingID m_groupURI = null;
	protected IThingID m_ownerURI = null;
	
	/** Default constructor. */
	public GetGroupSubscriptionCommandBean() {
		super();
	}
	
	/** Clears the cached values from the bean. As this is meant to be pooled, it will be re-initialized
	*	at a later point. */
        @Override
	public void release() {
		super.release();
		m_groupURI = null;
		// Beans are pooled and reused, so the group and owner must be cleared along with the
		// inherited fields.
		m_ownerURI = null;
	}

	public IThingID getGroupURI() {
		return m_groupURI;
	}
	
	public void setGroupURI( IThingID groupURI ) {
		m_groupURI = groupURI;
	}
	
	public IThingID getOwnerURI() {
		return m_ownerURI;
	}
	
	public void setOwnerURI( IThingID ownerURI ) {
		m_ownerURI = ownerURI;
	}
	
	/*
	 * Deprecated alias of setOwnerURI for the "ownerpURI" property
	 */
	@Deprecated
	public void setOwnerpURI( IThingID ownerURI ) {
		// Writes the same field as setOwnerURI, so whichever setter runs last wins; initializeBean
		// keeps only one of the two keys to avoid that.
		m_ownerURI = ownerURI;
	}
	
        @Override
	protected boolean excludePropertyDescriptor( String propName ) {
		// Hidden from property introspection so only ownerURI is advertised, and the group query
		// is not given a userID property.
		if( "ownerpURI".equals( propName ) ) 
			return true;
		if( "userID".equals( propName ) )
			return true;
		return super.excludePropertyDescriptor( propName );
	}
}
