/*
 * Carries one topic attached to a scheduled publish, together with its schedule ID and alias name.
 * It also holds a property map prefilled with a name and a description built from the topic's
 * thing name.
 */
package com.talrero.portal.service.meta2.system.schedpub.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.system.schedpub.IPublishTarget;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * POJO object representing a publish target
 */
public class PublishTarget implements IPublishTarget { 

	private static final long serialVersionUID = -3573200490186902170L;
	
	protected int m_schedID = 0;
	protected IThingID m_topicID = null;
	protected String m_aliasName = null;
	protected Map<String, Object> m_properties;
	
	protected PublishTarget(int schedID, IThingID topicID, String aliasName) {
		m_schedID = schedID;
		m_topicID = topicID;
		m_aliasName = aliasName;
		m_properties = new HashMap<String, Object>();
		// If looking up the topic's thing name throws, the exception is ignored and the map stays
		// empty or holds only "name". For example, a topic named News gives "News_schedpub_target"
		// and "schedpub target: News".
		try {
			m_properties.put("name", m_topicID.getThing().getName() + "_schedpub_target");
			m_properties.put("description", "schedpub target: " + m_topicID.getThing().getName());
		}
		catch (Exception e) {}
	}

	public int getSchedID() {
		return m_schedID;
	}

	@Override
	public IThingID getTopicID() {
		return m_topicID;
	}
	
	@Override
	public String getAliasName() {
		return m_aliasName;
	}

	public IURI getURI() throws PortalException {
		return null;
	}

	public Object getProperty(String name) throws PortalException {
		return m_properties.get(name);
	}

	public Map<String, Object> getProperties() throws PortalException {
		// Returns the internal map itself, so a caller's changes show up in later getProperty and
		// getPropertyNames calls.
		return m_properties;
	}

	public Collection<String> getPropertyNames() throws PortalException {
		return m_properties.keySet();
	}

}
