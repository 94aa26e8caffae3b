package com.talrero.portal.bizPolicy.command.meta.schedule;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * SetNextTimeCommandBean.
 * <p>
 * This command bean holds the input for setting the next time of a schedule. <br>
 *
 */
public class SetNextTimeCommandBean extends CommandBean
{
	private static final long serialVersionUID = -8120667806417990744L;

	/**
	 * This bean has no release override, so m_nextTime and m_scheduleID keep their values until
	 * they are set again.
	 */
	protected long m_nextTime;
    protected IThingID m_scheduleID;

    public long getNextTime() {
		return m_nextTime;
	}

	public void setNextTime(long nextTime) {
		this.m_nextTime = nextTime;
	}

	public IThingID getScheduleID() {
        return m_scheduleID;
    }

    public void setScheduleID(IThingID scheduleID) {
        this.m_scheduleID = scheduleID;
    }

}
