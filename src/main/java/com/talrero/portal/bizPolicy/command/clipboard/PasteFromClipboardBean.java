/*
 * Holds the container URI that PasteFromClipboard.handle reads and pastes the clipboard contents
 * into; the URI is set through setResourceURI and dropped again by release.
 */
package com.talrero.portal.bizPolicy.command.clipboard;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

public class PasteFromClipboardBean extends CommandBean
{
	private static final long serialVersionUID = 3541263521154153459L;

	protected IURI m_resourceURI;

	@Override
	public void release()
	{
		super.release();
		// Runs after the superclass release, so a released bean holds no container URI until
		// setResourceURI is called again.
		m_resourceURI = null;
	}

	/**
	 * @return Returns the resourceURI.
	 */
	public IURI getResourceURI()
	{
		return m_resourceURI;
	}

	/**
	 * @param resourceURI The resourceURI to set.
	 */
	public void setResourceURI(IURI resourceURI)
	{
		this.m_resourceURI = resourceURI;
	}

}
