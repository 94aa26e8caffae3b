package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.schedpub.ISchedpubMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.List;
import java.util.Map;

/**
 * Base for schedule publish commands. It builds the SchedulePublishBean from request properties
 * and runs each target change as access check, workflow check, change, events, in that order.
 */
public abstract class SchedulePublishCommand extends Command
{
	public static final String COMMAND_NAME = "schedulePublishCommand";
	public static final String TOPIC_ID = "topicID";          //list of topic IDs
    public static final String ALIAS_NAME = "aliasName";
    
    protected String getCommandBeanClassName ( )
    {
        return ( SchedulePublishBean.class.getName() );
    }

    /**
     ***************************************************************************
     * This will parse the topic IDs and alias names.
     ***************************************************************************
     */
    public ICommandBean createBean(IContext context, Map<String, ?> properties)
        throws BizException
    {
        // The superclass fills the bean before the list keys are taken out, so it still sees them
        // in the map.
        SchedulePublishBean bean = (SchedulePublishBean)super.createBean( context, properties );
        try
        {
            // remove takes the keys out of the caller's map, which must therefore be modifiable.
            // Both values must be strings or the cast throws ClassCastException; a missing key
            // gives null, which goes to the parser as is.
            Object topicIDs = properties.remove(TOPIC_ID);
            bean.setTopicIDList( getThingIDList((String)topicIDs));
            
            Object aliasNames = properties.remove(ALIAS_NAME);
            bean.setAliasList( StringTools.getListFromCsv((String)aliasNames));
        }
        catch (PortalException e)
        {
            // Parse failures are reported under this base command name, not the concrete
            // command's.
            throw new BizException(e, COMMAND_NAME);
        }
        return (bean);
    }

    /**
     ***************************************************************************
     * @param context The context of the current request.
     * @param schedID The scheduled publish to add the target to.
     * @param thingID The thing to publish.
     * @param topicID The topic to receive the thingID.
     * @param aliasName The alias for the target.  May be null.
     * @param thingIDList The list the added topic is appended to.
     * @return The added topic, or null if workflow refused the operation.
     * @throws BizException
     * @throws PortalException
     ***************************************************************************
     */
    protected IThingID addPublishTarget(IContext context, int schedID, IThingID thingID,
    									IThingID topicID, String aliasName, List<IThingID> thingIDList)
        throws BizException, PortalException
    {
        // Container mechanics are looked up per topic, so each topic may live in a different
        // container; the schedpub mechanics are the same for all.
        IContainerMechanics containerMechanics = (IContainerMechanics) getMechanics(topicID);
        ISchedpubMechanics schedpubMechanics = (ISchedpubMechanics) getMechanics("schedpub");

        // Check to see if we have permission to do this operation
        checkAccess( context, thingID, topicID, true, containerMechanics );
        // Check for other interested folks in this operation
        if ( !checkWorkflow( context, topicID, containerMechanics ) ) {
        	// A workflow refusal returns null instead of throwing, and nothing is attached for
        	// this topic.
        	return (null);
        }
        // Reached only after the access check has passed without throwing and workflow has agreed,
        // so a refused topic never changes the schedule.
        IThingID addedTopic = addPublishTarget( schedID, topicID, aliasName, schedpubMechanics );
        // Fire any events for this operation
        fireEvents( context, topicID, containerMechanics, thingID );
        thingIDList.add(addedTopic);
        return ( addedTopic );
    }

    /**
     ***************************************************************************
     * @param context The context of the current request.
     * @param schedID The scheduled publish to remove the target from.
     * @param thingID The published thing.
     * @param topicID The topic to remove.
     * @throws BizException
     ***************************************************************************
     */
    protected void removePublishTarget ( IContext context, int schedID,
    									IThingID thingID, IThingID topicID )
        throws BizException
    {
        // Unlike the add path, PortalException is wrapped here, so callers see only BizException.
        try{
            IContainerMechanics containerMechanics =
                (IContainerMechanics)getMechanics(topicID);
            ISchedpubMechanics schedpubMechanics =
            	(ISchedpubMechanics)getMechanics("schedpub");

            // Check to see if we have permission to do this operation
            checkAccess( context, thingID, topicID, false, containerMechanics );
            // Check for other interested folks in this operation
            if ( !checkWorkflow( context, topicID, containerMechanics ) ) {
            	// A workflow refusal returns quietly and the target stays attached.
            	return;
            }
            removePublishTarget (schedID, topicID, schedpubMechanics);
            // Fire any events for this operation
            fireEvents( context, topicID, containerMechanics, thingID );

        }
        catch ( PortalException pe )
        {
            throw new BizException(pe, COMMAND_NAME );
        }
    }

    /**
     ***************************************************************************
     * @param context The context of the current request.
     * @param thingID The published thing.
     * @param topicID The topic being changed.
     * @param add True to check adding a reference, false to check removing one.
     * @param containerMechanics
     * @throws PortalAccessException
     ***************************************************************************
     */
    protected void checkAccess ( IContext context, IThingID thingID,
                                   IThingID topicID, boolean add,
                                   IContainerMechanics containerMechanics )
        throws PortalException, PortalAccessException
    {
        // When the traits turn access off, no permission check is made at all.
        ITraits traits = context.getTraits();
        if ( traits.hasAccess() )
        {
        	// add picks checkAddReference, otherwise checkRemoveReference; both check the topic
        	// for the context user and the thing's type ID, and signal a denial by exception.
        	if (add) containerMechanics.checkAddReference( topicID, context.getUserID(), thingID.getXTypeID() );
        	else containerMechanics.checkRemoveReference( topicID, context.getUserID(), thingID.getXTypeID() );
        }
    }

    /**
     ***************************************************************************
     * @param context The context of the current request.
     * @param thingID
     * @param containerMechanics
     * @return Always true.
     * @throws PortalException
     ***************************************************************************
     */
    protected boolean checkWorkflow ( IContext context, IThingID thingID, IContainerMechanics containerMechanics) throws PortalException
    {
        ITraits traits = context.getTraits();
        if ( traits.hasWorkflow() )
        {
        }
        return (true);
    }


    
    /**
     ***************************************************************************
     * @param schedID
     * @param topicID
     * @param aliasName
     * @param schedpubMechanics
     * @return The added topic.
     * @throws PortalException
     ***************************************************************************
     */
    protected IThingID addPublishTarget(int schedID, IThingID topicID, String aliasName, ISchedpubMechanics schedpubMechanics ) throws PortalException
    {
        // The returned ID is the topic passed in, not a value from the mechanics.
        schedpubMechanics.addPublishTarget(schedID, topicID, aliasName);
        return( topicID );
    }

    /**
     ***************************************************************************
     * @param schedID
     * @param topicID 
     * @param schedpubMechanics
     * @throws PortalException
     ***************************************************************************
     */
    protected void removePublishTarget(int schedID, IThingID topicID, ISchedpubMechanics schedpubMechanics) throws PortalException
    {
    	schedpubMechanics.removePublishTarget(schedID, topicID);
    }

    /**
     ***************************************************************************
     * @param context
     * @param topicID
     * @param containerMechanics
     * @param thingID
     * @throws PortalException
     ***************************************************************************
     */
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
