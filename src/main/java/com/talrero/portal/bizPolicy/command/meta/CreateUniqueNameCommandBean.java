/*
 * Carries the container ID and requested name that CreateUniqueNameCommand passes to the
 * container's unique-name lookup. release clears both fields.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class CreateUniqueNameCommandBean extends CommandBean {

	private static final long serialVersionUID = -578774636322158388L;

	protected IThingID m_resourceURI = null;
	
	protected String m_name = null;

	public String getName() {
		return m_name;
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	public IThingID getResourceURI() {
		return m_resourceURI;
	}

	public void setResourceURI(IThingID resourceURI) {
		this.m_resourceURI = resourceURI;
	}

	/**
	 * Clears this bean's own fields before the superclass releases its state.
	 */
	public void release() {
		m_name = null;
		m_resourceURI = null;
		super.release();
	}
}
