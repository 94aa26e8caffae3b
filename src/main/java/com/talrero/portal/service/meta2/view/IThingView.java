package com.talrero.portal.service.meta2.view;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.pool.IPooledObject;

/**
 * Represents a view of a Thing in the system.
 */
public interface IThingView extends IView, IThingViewInfo, IPooledObject<IThingView>
{
    /** @return a short string representation of the Thing's type */
    String getTypeName();

    /** @return a string representation of the Thing's XType, or null if the thing has no XType */
    String getXTypeName();

    /** @return ID of the Thing that this view represents */
    IThingID getThingID();
}
