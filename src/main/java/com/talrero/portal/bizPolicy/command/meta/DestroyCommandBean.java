/*
 * Holds the single input of the destroy command, the URI of the thing to destroy, and clears it in
 * release after the superclass release has run.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class DestroyCommandBean extends CommandBean {
	
	private static final long serialVersionUID = -1097294183881832554L;
	
	protected IURI m_resourceURI;
	
	@Override
	public void release() {
		super.release();
		m_resourceURI = null;
	}
	
	public IURI getResourceURI() {
		return m_resourceURI;
	}
	
	public void setResourceURI(IURI resourceURI) {
		m_resourceURI = resourceURI;
	}
	
}
