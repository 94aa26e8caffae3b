/*
 * Base for copy and move events: it hands the destination container, destination ID and source
 * container to Portal3ThingsEvent, derives the relation ID from the destination container, and
 * keeps only the source ID itself in m_srcId. Subclasses choose the operation code, either 16
 * through the six-argument constructor or an explicit one such as 128.
 */
package com.talrero.portal.event.transfer.impl;

import com.talrero.portal.event.impl.Portal3ThingsEvent;
import com.talrero.portal.event.impl.ThingEvent;
import com.talrero.portal.event.transfer.ITransferEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public abstract class TransferEvent
    extends Portal3ThingsEvent
    implements ITransferEvent
{
	private static final long serialVersionUID = 3502794430175324855L;
	protected IThingID m_srcId;

    protected IThingID m_srcContainerId;

	public TransferEvent(IThingID userID, int operation, int status,
						 IThingID dstContainerId, IThingID dstID,
						 IThingID srcContainerId, IThingID srcID)
	{
		// The relation ID is derived from dstContainerId only, never from srcContainerId.
		super(dstContainerId, dstID, srcContainerId,
		      ThingEvent.getRelationIDFromContainerID(dstContainerId),
		      true, operation, status, userID);

		m_srcId = srcID;
	}

    public TransferEvent(IThingID userID, int status,
                         IThingID dstContainerId, IThingID dstID,
                         IThingID srcContainerId, IThingID srcID)
    {
        // 16 is the generic transfer operation code
        this(userID, 16, status,

             dstContainerId, dstID,
             srcContainerId, srcID);
    }

    /**
     * @see com.talrero.portal.event.transfer.ITransferEvent#getSrcID()
     */
    @Override
	public IThingID getSrcID()
    {
        return m_srcId;
    }

    /**
     * @see com.talrero.portal.event.transfer.ITransferEvent#getDstID()
     */
    @Override
	public IThingID getDstID()
    {
        // The destination is not stored here; it is read back through the inherited
        // getContaineeID.
        return getContaineeID();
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

        // Only non-null IDs are appended, so a null source gives "...; dstId=X" with no srcId
        // part.
        if (m_srcId != null)
        {
            stringBuilder.append("; srcId=");
            stringBuilder.append(m_srcId.toString());
        }

        IThingID dstId = getDstID();

        if (dstId != null)
        {
            stringBuilder.append("; dstId=");
            stringBuilder.append(dstId.toString());
        }

        return stringBuilder.toString();
    }
}
