package com.talrero.portal.service.meta2.view;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.pool.IPooledObject;

/**
 * Represents a view of list of Things in the system.
 */
public interface IThingListView extends IListView<IThingView>, IPooledObject<IView>
{
    IThingView getThingView( int index );
    void addThingView( IThingView tv );
    IThingView createThingView( IThingID thing_id );

    /** @return ID of the thing passed as the start of "list operation", usually a container ID */
    IThingID getRootID();
    /**
     * Sets the value later returned by getRootID, the thing the list operation started from,
     * usually a container.
     */
    void setRootID( IThingID root_id );
}
