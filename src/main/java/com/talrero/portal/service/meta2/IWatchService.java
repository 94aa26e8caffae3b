/*
 * Holds a watch list of thing IDs with init, add, get and clear operations; IMetaContext's getter
 * for this service is deprecated.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

public interface IWatchService extends IMetaComponent
{
    void initThingWatch()
                    throws MetaException;

    IThingIDList getThingWatch();

    void addThingWatch(IThingID thingID);

    void clearWatch();
}
