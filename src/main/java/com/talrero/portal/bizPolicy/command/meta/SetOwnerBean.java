package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/** The JavaBean class for the SetOwner command. */
public class SetOwnerBean extends CommandBean {
	/**
	 * This fixed serialization ID keeps serialized beans compatible while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = -606971560463505932L;
	
	/** Resource URI property. */
	protected IThingID m_resourceURI;

	/** User ID property. */
	protected IURI m_ownerID;

	
	/* (non-javadoc)
	 * @see com.talrero.portal.bizPolicy.command.ICommandBean#release()
	 */
	public void release() {
		// The base state is cleared first and then this bean's fields, so a reused bean carries no
		// IDs from an earlier call.
		super.release();
		m_resourceURI = null;
		m_ownerID = null;
	}

	
	/**
	 * Returns the resource uri.
	 * @return resourceURI
	 */
	public IThingID getResourceURI() {
		return m_resourceURI;
	}


	/**
	 * Sets the resource thing ID.
	 * @param resourceURI
	 */
	public void setResourceURI(IThingID resourceURI) {
		this.m_resourceURI = resourceURI;
	}


	/**
	 * Returns the user ID.
	 * @return ownerID
	 */
	public IURI getOwnerID() {
		// This may hold any IURI; SetOwner.setOwner rejects values that are not IThingID.
		return m_ownerID;
	}


	/**
	 * Sets the new user ID.
	 * @param ownerID
	 */
	public void setOwnerID(IURI ownerID) {
		this.m_ownerID = ownerID;
	}
}
