/*
 * Holds the ID of the schedule that the triggerSchedule command should run. release clears it
 * after the base class's own cleanup.
 */
package com.talrero.portal.bizPolicy.command.meta.schedule;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

public class TriggerScheduleBean
    extends CommandBean
{
    private static final long serialVersionUID = 1540876012242525125L;

    public void release()
    {
        super.release();
        m_scheduleID = null;
    }

    public IThingID getScheduleID()
    {
        return m_scheduleID;
    }

    public void setScheduleID(IThingID scheduleID)
    {
        m_scheduleID = scheduleID;
    }

    protected IThingID m_scheduleID;

}
