/*
 * Carries the three string inputs for creating a schedule. CreateScheduleCommand names this class
 * as its bean type, and its handle method reads interval, timeAt and eventName through the getters
 * and passes them on in that order.
 */
package com.talrero.portal.bizPolicy.command.meta.schedule;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * CreateScheduleCommandBean.
 * <p>
 * This command bean holds the input for creating a new schedule for the scheduler. <br>
 *
 */
public class CreateScheduleCommandBean extends CommandBean
{
	private static final long serialVersionUID = 9155558150862500448L;

	protected String m_timeAt;
    protected String m_interval;
    protected String m_eventName;


    /**
     * Calls the superclass release first, then nulls all three inputs so a released bean holds
     * none of its earlier values.
     */
    public void release()
    {
        super.release();
        m_timeAt = null;
        m_interval = null;
        m_eventName = null;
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

}
