/*
 * Event for copying a reference with generic transfer operation code 16; it takes no source ID, so
 * dstID fills both the destination and source slots, and getReferencedID returns whatever getDstID
 * returns.
 */
package com.talrero.portal.event.transfer.impl;

import com.talrero.portal.event.transfer.ICopyReferenceEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class CopyReferenceEvent
    extends TransferEvent
    implements ICopyReferenceEvent
{
	private static final long serialVersionUID = 4998156051443406029L;

	public CopyReferenceEvent(IThingID userID, int status, IThingID dstContainerId, IThingID dstID,
                              IThingID srcContainerId)
    {
        super(userID, status,

              dstContainerId, dstID,
              srcContainerId, dstID);
    }

    public IThingID getReferencedID()
    {
        return getDstID();
    }
}
