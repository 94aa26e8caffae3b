/*
 * Carries only the numeric schedule ID that the get, list-targets and remove commands read;
 * release resets it to 0 before the base release.
 */
package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

public class SchedulePublishIDBean extends CommandBean 
{
	private static final long serialVersionUID = -2719863749224879998L;
	protected int m_scheduleID;

    public SchedulePublishIDBean ( ) 
    { 
    	super(); 
    }

    public void release ( )
    {
        m_scheduleID = 0;

        super.release();
    }

    public int getScheduleID ( ) { return( m_scheduleID ); }
    public void setScheduleID ( int scheduleID ) { m_scheduleID = scheduleID; }
}
