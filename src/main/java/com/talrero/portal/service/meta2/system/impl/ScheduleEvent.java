/*
 * Portal event that carries a schedule's thing ID together with the name of the event to fire and
 * optional callback text, which getScheduleEventName and getCallbackInfo return.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.event.impl.PortalEvent;
import com.talrero.portal.service.meta2.system.IScheduleEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class ScheduleEvent extends PortalEvent implements IScheduleEvent {
	private static final long serialVersionUID = -4900060325183759671L;
	protected IThingID m_scheduleID;
	protected String m_scheduledEventName;
	protected String m_callbackInfo;

	public ScheduleEvent(IThingID scheduleID) {
		// Leaves both the event name and the callback info null.
		this(scheduleID, null, null);
	}

	public ScheduleEvent(IThingID scheduleID, String eventName, String callbackInfo) {
		// 64 is the schedule portal event type
		super(scheduleID, 64);
		m_scheduledEventName = eventName;
		m_callbackInfo = callbackInfo;
	}

	public String getScheduleEventName() {
		return m_scheduledEventName;
	}

	public String getCallbackInfo() {
		return m_callbackInfo;
	}

}
