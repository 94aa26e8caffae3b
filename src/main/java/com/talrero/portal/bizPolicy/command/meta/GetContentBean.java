/*
 * Carries the inputs of the getContent command: the URI of the thing whose content is wanted and
 * the MIME type to ask for. release clears both after the superclass release.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class GetContentBean extends CommandBean {
	
	private static final long serialVersionUID = 5624551003632387956L;
	protected IURI m_resourceURI;
	protected String m_mimeType;
	
	@Override
	public void release() {
		super.release();
		m_resourceURI = null;
		m_mimeType = null;
	}
	
	public IURI getResourceURI() {
		return m_resourceURI;
	}
	
	public void setResourceURI(IURI resourceURI) {
		m_resourceURI = resourceURI;
	}
	
	public String getMimeType() {
		return m_mimeType;
	}
	
	public void setMimeType(String mimeType) {
		m_mimeType = mimeType;
	}
}
