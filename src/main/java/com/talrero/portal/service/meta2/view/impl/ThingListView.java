/*
 * Holds an ordered list of thing views with an optional root thing ID. Its add and get methods
 * pass straight through to the inherited list storage.
 */
package com.talrero.portal.service.meta2.view.impl;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingListView;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.impl.SimpleListView;

public class ThingListView extends SimpleListView<IThingView> implements IThingListView
{
    private static final long serialVersionUID = 2329929423284252277L;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    IThingID rootID;

    @Override
    public void addThingView(IThingView view)
    {
        add(view);
    }

    @Override
    public IThingView createThingView(IThingID thingID)
    {
        // Builds a ThingView for the ID but does not add it; call addThingView to put it in the
        // list.
        return new ThingView(thingID);
    }

    @Override
    public IThingView getThingView(int index)
    {
        return get(index);
    }

    public IThingID getRootID()
    {
        return rootID;
    }

    public void setRootID(IThingID rootID)
    {
        this.rootID = rootID;
    }
}
