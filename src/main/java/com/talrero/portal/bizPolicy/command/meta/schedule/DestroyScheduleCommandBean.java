package com.talrero.portal.bizPolicy.command.meta.schedule;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * DestroyScheduleCommandBean.
 * <p>
 * This command bean holds the input for removing a schedule from the scheduler. <br>
 *
 */
public class DestroyScheduleCommandBean extends CommandBean {
	
	private static final long serialVersionUID = -1748618217900509662L;
	
	protected IThingID m_scheduleID;

    /**
     * Releasing the bean drops the schedule ID so a reused bean does not target a previous
     * schedule.
     */
    public void release() {
        super.release();
        m_scheduleID = null;
    }

    public IThingID getScheduleID() {
        return m_scheduleID;
    }

    public void setScheduleID(IThingID id) {
        m_scheduleID = id;
    }
}
