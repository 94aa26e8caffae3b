/*
 * Portal event about a schedule; the constructor takes status before operation but hands them to
 * PortalEvent in operation-then-status order.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IScheduleManagementEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class ScheduleManagementEvent extends PortalEvent implements IScheduleManagementEvent {

    private static final long serialVersionUID = 487239156458611862L;

    public ScheduleManagementEvent(IThingID scheduleID, int status, int operation,
            IThingID userID) {
        super(scheduleID, operation, status, userID);
    }

}
