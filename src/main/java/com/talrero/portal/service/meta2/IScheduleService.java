/*
 * Schedules events for a requesting thing and returns a thing ID for each schedule, which
 * getSchedule, fireScheduledEvent and unschedule then take. Unlike most metadata services it does
 * not extend IMetaComponent.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.system.ISchedule;
import com.talrero.portal.service.meta2.system.schedpub.ISchedPubService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

public interface IScheduleService
{
    /**
     * The two overloads differ only in carrying one or two string IDs along with the relative
     * string and event name.
     */
    IThingID schedule(IThingID reqID, String relative, String eventName,
                    String id1)
                    throws MetaException;

    IThingID schedule(IThingID reqID, String relative, String eventName,
                    String id1, String id2)
                    throws MetaException;

    IThingIDList  getSchedules();

    ISchedule getSchedule(IThingID schedID);

    IThingID getNextID()
                    throws MetaException;

    void fireScheduledEvent(IThingID schedID)
                    throws MetaException;

    void unschedule(IThingID schedID)
                    throws MetaException;

    ISchedPubService getSchedPubService();

    long getDbTimeMillis();
}
