/*
 * Holds the URI of the resource to delete. Unlike the other beans shown, it stores a general IURI
 * rather than an IThingID.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class DeleteCommandBean extends CommandBean {

	private static final long serialVersionUID = -3460020279149536538L;
	protected IURI m_resourceURI;

	public void release() {
		super.release();
		m_resourceURI = null;
	}

	public IURI getResourceURI() {
		return m_resourceURI;
	}

	public void setResourceURI(IURI resourceURI) {
		this.m_resourceURI = resourceURI;
	}
}
