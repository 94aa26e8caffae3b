/*
 * Carries only the name of the class group whose registrations changed. ClassManager raises it
 * after registering classes and, on receiving it, rebuilds that group from the cache.
 */
package com.talrero.portal.service.classmanager.impl;

import com.talrero.portal.service.classmanager.IClassSyncEvent;
import com.talrero.rtl.event.Event;

/**
 * The class synchronization event.

 * 
 * @exclude
 */
public class ClassSyncEvent extends Event implements
		IClassSyncEvent {
	private static final long serialVersionUID = 4068335906485436653L;

	// protected vars
	protected String m_groupName = null;

	public ClassSyncEvent(String groupName) {
		m_groupName = groupName;
	}

	public String getGroupName() {
		return m_groupName;
	}
}
