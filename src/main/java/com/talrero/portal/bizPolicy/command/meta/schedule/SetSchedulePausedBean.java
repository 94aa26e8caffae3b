/*
 * Carries the schedule ID and pause flag that SetSchedulePausedCommand's handle method reads and
 * hands to setSchedulePaused.
 */
package com.talrero.portal.bizPolicy.command.meta.schedule;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * SetSchedulePausedBean holds the input for pausing/un-pausing a schedule.
 *
 */
public class SetSchedulePausedBean extends CommandBean
{
	private static final long serialVersionUID = -6263262448347676150L;

	protected boolean m_paused;
	protected IThingID m_scheduleID;
	
	/**
	 * After the superclass release, resets the flag to false, the value a new instance starts
	 * with, and nulls the ID.
	 */
	public void release()
	{
	    super.release();
	    m_paused = false;
		m_scheduleID = null;
	}

	public boolean getPaused() {
		return m_paused;
	}
	public void setPaused(boolean paused) {
		this.m_paused = paused;
	}
	public IThingID getScheduleID() {
		return m_scheduleID;
	}
	public void setScheduleID(IThingID scheduleID) {
		this.m_scheduleID = scheduleID;
	}
	
}
