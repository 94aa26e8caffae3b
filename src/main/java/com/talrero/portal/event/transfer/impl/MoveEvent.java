/*
 * Event for a move, raised with operation code 128 through the seven-argument TransferEvent
 * constructor; dstID is passed as both the destination and the source ID, so the source is
 * described only by the separate srcName string.
 */
package com.talrero.portal.event.transfer.impl;

import com.talrero.portal.event.transfer.IMoveEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class MoveEvent
    extends TransferEvent
    implements IMoveEvent
{
	private static final long serialVersionUID = 2852370840611246966L;
	private String srcName;

    public MoveEvent(IThingID userID, int status, IThingID dstContainerId, IThingID dstID,
                     IThingID srcContainerId, String srcName)
    {
        // 128 is the move operation code
        super(userID, 128, status,

              dstContainerId, dstID,
              srcContainerId, dstID);

        this.srcName = srcName;
    }

    /**
     * @see com.talrero.portal.event.transfer.IMoveEvent#getSrcName()
     */
    @Override
	public String getSrcName()
    {
        return srcName;
    }

    /**
     * Get a string representation of this event.
     *
     * @return The event as a debug-able string.
     */
    @Override
	public String toString()
    {
        String string = super.toString();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(string);

        // srcName is optional; when it is null nothing is appended and the result is exactly the
        // TransferEvent string, otherwise it ends with, for example, "; srcName=Report".
        if (srcName != null)
        {
            stringBuilder.append("; srcName=");
            stringBuilder.append(srcName);
        }

        return stringBuilder.toString();
    }
}
