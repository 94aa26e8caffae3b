/*
 * An event carrying a schedule id and an operation code: ScheduleService raises it with 1 after
 * adding a schedule and 2 after removing one, and its onEvent reads both fields.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.meta2.IScheduleUpdateEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.Event;

public class ScheduleUpdateEvent extends Event implements IScheduleUpdateEvent
{
	private static final long serialVersionUID = -6214164653159159136L;

	protected IThingID m_scheduleID = null;
	protected int m_operation;

	public ScheduleUpdateEvent(IThingID scheduleID, int operation)
	{
		m_scheduleID = scheduleID;
		m_operation = operation;
	}

	@Override
	public IThingID getScheduleID()
	{
		return m_scheduleID;
	}

	@Override
	public int getOperation()
	{
		return m_operation;
	}
}
