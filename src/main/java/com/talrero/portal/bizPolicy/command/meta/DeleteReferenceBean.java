/*
 * Carries the two inputs of the deleteReference command: the container URI, held as the resource
 * URI, and the URI of the referenced thing to remove from it.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class DeleteReferenceBean extends CommandBean {
	
	private static final long serialVersionUID = 5083999797672993332L;
	protected IURI m_resourceURI;
	protected IURI m_referencedURI;
	
	/**
	 * Both URIs are cleared after the superclass release, so a released bean holds no targets from
	 * an earlier request.
	 */
	@Override
	public void release() {
		super.release();
		m_resourceURI = null;
		m_referencedURI = null;
	}
	
	public IURI getResourceURI() {
		return m_resourceURI;
	}
	
	public void setResourceURI(IURI resourceURI) {
		m_resourceURI = resourceURI;
	}
	
	public IURI getReferencedURI() {
		return m_referencedURI;
	}
	
	public void setReferencedURI(IURI referencedURI) {
		m_referencedURI = referencedURI;
	}
}
