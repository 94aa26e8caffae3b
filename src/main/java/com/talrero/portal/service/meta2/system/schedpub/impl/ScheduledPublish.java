/*
 * Holds one scheduled publish as read from the database or built by a caller. It keeps the
 * schedule ID, the thing to publish, the user, start and end values, and two status flags. It also
 * holds a property map prefilled with a name and a description derived from the thing's name.
 */
package com.talrero.portal.service.meta2.system.schedpub.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.system.schedpub.IScheduledPublish;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * POJO object representing a scheduled publish item
 */
public class ScheduledPublish implements IScheduledPublish { 

	private static final long serialVersionUID = 6506680185497978398L;
	
	protected int m_schedID = 0;
	protected IThingID m_thingID = null;
	protected IThingID m_userID = null;
	/**
	 * Start and end are kept exactly as passed in; no unit conversion happens here.
	 */
	protected long m_start = 0;
	protected long m_end = 0;
	protected boolean m_isPublished = false;
	protected boolean m_isUnpublished = false;
	protected Map<String, Object> m_properties;
	
	protected ScheduledPublish(int schedID, IThingID thingID, IThingID userID, long startDate, long endDate, boolean isPublished, boolean isUnpublished) {
		m_schedID = schedID;
		m_thingID = thingID;
		m_userID = userID;
		m_start = startDate;
		m_end = endDate;
		m_isPublished = isPublished;
		m_isUnpublished = isUnpublished;
		
		
		m_properties = new HashMap<String, Object>();
		// A failing name lookup is ignored, leaving the map empty or holding only "name". For
		// example, a thing named Home yields "Home_schedpub" and "schedpub for Home".
		try {
			m_properties.put("name", m_thingID.getThing().getName() + "_schedpub");
			m_properties.put("description", "schedpub for " + m_thingID.getThing().getName());
		}
		catch (Exception e) {}
	}

	public int getSchedID() {
		return m_schedID;
	}

	@Override
	public IThingID getThingID() {
		return m_thingID;
	}

	public IThingID getUserID() {
		return m_userID;
	}

	public long getStartDate() {
		return m_start;
	}

	public long getEndDate() {
		return m_end;
	}

	public boolean getIsPublished() {
		return m_isPublished;
	}

	public boolean getIsUnpublished() {
		return m_isUnpublished;
	}

	public IURI getURI() throws PortalException {
		return null;
	}

	public Object getProperty(String name) throws PortalException {
		return m_properties.get(name);
	}

	/**
	 * Returns the internal map itself, not a copy, so changes made by a caller are seen by
	 * getProperty and getPropertyNames.
	 */
	public Map<String, Object> getProperties() throws PortalException {
		return m_properties;
	}

	public Collection<String> getPropertyNames() throws PortalException {
		return m_properties.keySet();
	}

}
