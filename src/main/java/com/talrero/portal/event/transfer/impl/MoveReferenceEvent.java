/*
 * Event for moving a reference, using move operation code 128 and passing dstID as both the
 * destination and the source ID; getReferencedID therefore yields the same value as getDstID, and
 * no source name is kept.
 */
package com.talrero.portal.event.transfer.impl;

import com.talrero.portal.event.transfer.IMoveReferenceEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class MoveReferenceEvent
    extends TransferEvent
    implements IMoveReferenceEvent
{
	private static final long serialVersionUID = -1124347248677730296L;

	public MoveReferenceEvent(IThingID userID, int status, IThingID dstContainerId, IThingID dstID,
                              IThingID srcContainerId)
    {
        // 128 is the move operation code
        super(userID, 128, status,

              dstContainerId, dstID,
              srcContainerId, dstID);
    }

    public IThingID getReferencedID()
    {
        return getDstID();
    }
}
