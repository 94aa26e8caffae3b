/*
 * Holds the parent ID and the flattened properties for CreateChildCommand. handle reads both after
 * initializeBean has merged any nested "properties" entry.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Collections;
import java.util.Map;

public class CreateChildCommandBean extends CommandBean {

	private static final long serialVersionUID = -7849036057093075759L;
	protected IThingID m_resourceURI;

	public void release() {
		super.release();
		m_resourceURI = null;
	}

	public IThingID getResourceURI() {
		return m_resourceURI;
	}

	public void setResourceURI(IThingID resourceURI) {
		this.m_resourceURI = resourceURI;
	}

	/**
	 * Returns a read-only view of the inherited m_props, so callers cannot change the bean's
	 * properties through it.
	 */
	public Map<String, Object> getProperties() {
		return Collections.unmodifiableMap(m_props);
	}

	/**
	 * Excludes no property names from the bean's property descriptors.
	 */
	protected boolean excludePropertyDescriptor(String propName) {
		return false;
	}
}
