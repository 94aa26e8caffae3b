/*
 * Read-only view of a scheduled event: its interval, time of day, event name, next run time,
 * subscriber name and paused state, each able to throw PortalException.
 */
package com.talrero.portal.service.meta2.view.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.view.IThingView;

import java.util.Date;

public interface IScheduleView extends IThingView
{
    public String getInterval() throws PortalException;
    public String getTimeAt() throws PortalException;
    public String getEventName() throws PortalException;
    public Date getNextTime() throws PortalException;
    public String getSubscriberName() throws PortalException;
    public boolean isPaused() throws PortalException;
}
