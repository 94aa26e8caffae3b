/*
 * Creates one scheduled publish for a resource and attaches a publish target for each requested
 * topic. handle turns the bean into arguments and fills in an unset start time. addSchedulePublish
 * then asks the schedpub mechanics for a new schedule ID and passes each topic through the
 * inherited addPublishTarget, which checks access and workflow before it records the target. A
 * PortalException from the mechanics is rethrown as a BizException.
 */
package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.schedpub.ISchedpubMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.LinkedList;
import java.util.List;

public class AddSchedulePublish extends SchedulePublishCommand
{
    public static final String COMMAND_NAME = "addSchedulePublish";

    public Class<?> getReturnType ( )
    {
        return List.class;
    }

    public Object handle ( IContext context, ICommandBean commandBean )
            throws BizException
    {
        SchedulePublishBean bean = (SchedulePublishBean)commandBean;
        // A start of -1 is the bean's unset value, so it becomes the current time; for example, a
        // bean built without a startDate schedules from now. The end date is passed on unchanged,
        // even when it is -1.
        long startDate = (bean.getStartDate()==-1)?(System.currentTimeMillis()):(bean.getStartDate());
        return addSchedulePublish (context, (IThingID)bean.getResourceURI(), bean.getTopicIDList(), bean.getAliasList(),
        			               startDate, bean.getEndDate());
    }

    /**
     ***************************************************************************
     * @param context The context of the current request.
     * @param thingID The thing to publish.
     * @param topicIDList The list of topics to receive the thingID.
     * @param aliasNameList associated with the thingID.  May be null.
     * @param startDate The start of the scheduled publish.
     * @param endDate The end of the scheduled publish.
     *
     * @return List of thingID requests created for the add.
     *
     * @throws BizException
     ***************************************************************************
     */
    public List<IThingID> addSchedulePublish ( IContext context, IThingID thingID,
                                     IThingIDList topicIDList, List<String> aliasNameList, long startDate, long endDate )
        throws BizException
    {
        List<IThingID> thingIDList = new LinkedList<IThingID>();
        // With no topics nothing is created, not even the schedule itself, and the empty list is
        // returned.
        if ((topicIDList == null) || (topicIDList.size() == 0))
            return ( thingIDList );

        try
        {
        	ISchedpubMechanics schedpubMechanics =
                (ISchedpubMechanics)getMechanics("schedpub");

        	// The schedule record must exist before the loop, because each target is recorded
        	// against this ID.
        	int schedID = addSchedulePublish(thingID, context.getUserID(), startDate, endDate, schedpubMechanics);

            int size = topicIDList.size();
            for (int index = 0; index < size; index++)
            {
                // When aliasNameList is not null it is read at the same index as topicIDList, so
                // it needs at least as many entries or get throws.
                thingIDList.add(addPublishTarget (context, schedID,
                                                  thingID, topicIDList.getThingID(index),
                                                  (aliasNameList == null) ? (null) :
                                                    (aliasNameList.get(index)),
                                                  thingIDList) );
            }
            return( thingIDList );
        }
        catch ( PortalException e )
        {
            throw new BizException ( e, getComponentName() );
        }
    }

    /**
     * Returns the ID that the mechanics assign to the new schedule, which every target added
     * afterwards refers to.
     */
    protected int addSchedulePublish (IThingID thingID, IThingID userID, long startDate, long endDate, ISchedpubMechanics schedpubMechanics) throws PortalException
    {
		return schedpubMechanics.addScheduledPublish(thingID, userID, startDate, endDate);
    }

    protected void fireEvents ( IContext context, IThingID topicID,
            IContainerMechanics containerMechanics,
            IThingID thingID )
    throws PortalException
    {
    	ITraits traits = context.getTraits();
    	if ( traits.hasEvents() )
    	{
    	}
    }
}
