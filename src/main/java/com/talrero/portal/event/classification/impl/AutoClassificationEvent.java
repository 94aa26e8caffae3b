package com.talrero.portal.event.classification.impl;

import com.talrero.portal.event.classification.IAutoClassificationEvent;
import com.talrero.portal.event.impl.PortalEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * This event is for handling the addition of an item to a classification folder
 * to allow the classification options to be executed.
 */
public class AutoClassificationEvent extends PortalEvent implements IAutoClassificationEvent
{
    private static final long serialVersionUID = -8473786522491227737L;

    public AutoClassificationEvent(IThingID itemID, IThingID userID) {
        // The mask 64 marks this as an auto-classification portal event about the item, with the
        // user recorded as the actor.
        super(itemID, 64, userID);
    }

}
