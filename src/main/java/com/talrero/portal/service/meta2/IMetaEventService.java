/*
 * Fires metadata refresh events by int ID or as built event objects, and, being an
 * IMetaEvent.IListener, can itself be registered with IMetaEvent.Listeners.add.
 */
package com.talrero.portal.service.meta2;

public interface IMetaEventService extends IMetaComponent, IMetaEvent.IListener
{
    public static final int MESSAGE_THING_TYPE_REFRESH = 2;
    public static final int MESSAGE_XTYPE_REFRESH = 3;
    public static final int MESSAGE_RELATION_REFRESH = 4;
    public static final int MESSAGE_SERVICE_REFRESH = 5;

    void fireRefreshEvent(int eventID);
    
    void fireRefreshEvent(IMetaEvent event);
}
