/*
 * Stands in for a thing id that carries only a database id: every other accessor returns null,
 * zero or false, and initialize does nothing. It therefore reports itself as invalid and
 * nonexistent, which under ThingID.equals makes any invalid ThingID equal to it.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class ThingIDProxy implements IThingID {
	private static final long serialVersionUID = 7278269223571230650L;
	int m_dbID;
	public ThingIDProxy (int dbID) {
		m_dbID = dbID;
	}
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	public boolean exists() {
		return false;
	}
	public Integer getDbID() {
		return m_dbID; 
	}

	/**
	 * Returns state 0 without any database query, whereas ThingID reports a missing thing as 5.
	 */
	public int getDBState() {
		return 0;
	}

	public IMetaContext getMetaContext() {
		return null;
	}

	public String getSegment(int segment) {
		return null;
	}

	public String getSegments(int start, int end) {
		return null;
	}

	public String getSegments(int start) {
		return null;
	}

	public String getServiceName() {
		return null;
	}

	public int getSize() {
		return 0;
	}

	public IThing getThing() {
		return null;
	}

	public int getTypeID() {
		return 0;
	}

	public int getXTypeID() {
		return 0;
	}

	public void initialize(String uri) throws PortalException {
	}

	public boolean isValid() {
		return false;
	}

}
