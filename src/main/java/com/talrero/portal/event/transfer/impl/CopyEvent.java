/*
 * Event for a copy of srcID from srcContainerId to dstID in dstContainerId; all arguments go
 * unchanged to the six-argument TransferEvent constructor, which sets operation code 16.
 */
package com.talrero.portal.event.transfer.impl;

import com.talrero.portal.event.transfer.ICopyEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class CopyEvent
    extends TransferEvent
    implements ICopyEvent
{
	private static final long serialVersionUID = 5290905350022406948L;

	public CopyEvent(IThingID userID, int status, IThingID dstContainerId, IThingID dstID,
                     IThingID srcContainerId, IThingID srcID)
    {
        super(userID, status,

              dstContainerId, dstID,
              srcContainerId, srcID);
    }
}
