/*
 * Holds the full set of schedule fields: the same three strings the create bean carries, plus the
 * ID of an existing schedule. Each field is exposed through a plain getter and setter pair with no
 * checks, so null values pass through unchanged.
 */
package com.talrero.portal.bizPolicy.command.meta.schedule;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * SchedulePropertiesCommandBean.
 * <p>
 * This command bean holds the properties of a schedule. <br>
 *
 */
public class SchedulePropertiesCommandBean extends CommandBean
{
	private static final long serialVersionUID = -2019637332613373332L;

	protected String m_timeAt;
    protected String m_interval;
    protected String m_eventName;
    protected IThingID m_scheduleID;

    /**
     * Calls the superclass release first, then nulls all four fields, including the schedule ID
     * that the create bean lacks.
     */
    public void release()
    {
        super.release();
        m_timeAt = null;
        m_interval = null;
        m_eventName = null;
        m_scheduleID = null;
    }

    public String getTimeAt() {
        return m_timeAt;
    }

    public void setTimeAt(String timeAt) {
        this.m_timeAt = timeAt;
    }

    public String getInterval() {
        return m_interval;
    }

    public void setInterval(String interval) {
        this.m_interval = interval;
    }

    public String getEventName() {
        return m_eventName;
    }

    public void setEventName(String eventName) {
        this.m_eventName = eventName;
    }

    public IThingID getScheduleID() {
        return this.m_scheduleID;
    }

    public void setScheduleID(IThingID scheduleID) {
        this.m_scheduleID = scheduleID;
    }
}
