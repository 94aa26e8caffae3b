/*
 * Holds the only parameter of clonePortalPage, the ID of the item to clone, typed as IThingID;
 * release clears it after the inherited release.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * ClonePortalPageBean
 */
public class ClonePortalPageBean extends CommandBean {

	private static final long serialVersionUID = -2548444646478954358L;
	protected IThingID m_resourceURI;

	@Override
	public void release() {
		super.release();
		m_resourceURI = null;
	}

	public IThingID getResourceURI() {
		return m_resourceURI;
	}

	public void setResourceURI(IThingID resourceURI) {
		m_resourceURI = resourceURI;
	}

}
