package com.talrero.portal.service.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Set;

/**
 * Any item that can depend on a set of things should implement this interface.
 *
 */
public interface IDependencyTracker
{
    /**
     * Returns a set of IThingIDs of things that this container can depend on.
     * The container does not need to immediately return a dependency if it has
     * no data, but then should return it when it changes.
     *
     * @return set of IThingIDs
     */
    public Set<IThingID> getDependentThingIDs() throws PortalException;
}
