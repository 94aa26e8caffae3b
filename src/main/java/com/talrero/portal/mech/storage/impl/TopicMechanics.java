package com.talrero.portal.mech.storage.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.ITopicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Topic mechanics
 */
public class TopicMechanics extends ContainerMechanics implements ITopicMechanics
{
    @Override
	public boolean canAddChild(IThingID containerID, IThingID actingUserID, int xType) throws PortalException
    {
    	//we can only add a child whose base thing type is 3
    	if (containerID.getMetaContext().getXTypeService().getXType(xType).getBaseThingType() != 3)
    		return false;

        // Only types passing the base type check reach the inherited rules, so both must allow the
        // child.
        return super.canAddChild(containerID, actingUserID, xType);
    }

    @Override
	public boolean canDelete(IThingID thingID, IThingID actingUserID) throws PortalException
    {
    	//the thing with database id 3 may never be deleted
    	if (3 == thingID.getDbID().intValue())
    	{
    		// Refusal details are recorded before returning false; the superclass delete check is
    		// never reached for this thing.
    		setDetailsMessageInfo("POP.003.0092", thingID);
    		return false;
    	}

        return super.canDelete(thingID, actingUserID);
    }
}
