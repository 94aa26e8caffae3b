package com.talrero.portal.bizPolicy.command.meta.schedpub;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.schedpub.ISchedpubMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.system.schedpub.IPublishTarget;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.PortalSystem;

import java.util.LinkedList;
import java.util.List;

/**
 * Updates the targets of an existing scheduled publish. Existing targets that are not in the new
 * topic list are removed, and topics without a matching target are added.
 */
public class UpdateSchedulePublish extends SchedulePublishCommand
{
	public static final String COMMAND_NAME = "updateSchedulePublish";

	public Class<?> getReturnType ( )
	{
		return List.class;
	}

	public Object handle ( IContext context, ICommandBean commandBean )
	        throws BizException
	{
		SchedulePublishBean bean = (SchedulePublishBean)commandBean;
        // A start date of -1 means "now". The end date is passed on unchanged.
        long startDate = (bean.getStartDate()==-1)?(System.currentTimeMillis()):(bean.getStartDate());
		// The bean's resource URI must be an IThingID, or the cast fails.
		return updateSchedulePublish (context, bean.getScheduleID(), (IThingID)bean.getResourceURI(), bean.getTopicIDList(), bean.getAliasList(),
		        						startDate, bean.getEndDate());
	}

	/**
     ***************************************************************************
     * @param context The context of the current request.
     * @param schedID The scheduled publish to update.
     * @param thingID The thing to publish.
     * @param topicIDList The list of topics to receive the thingID.
     * @param aliasNameList associated with the thingID.  May be null.
     * @param startDate The start of the scheduled publish.
     * @param endDate The end of the scheduled publish.
     *
     * @return List of thingID requests created for the update.
     *
     * @throws BizException
     ***************************************************************************
	 */

	public List<IThingID> updateSchedulePublish (IContext context, int schedID,
	        					IThingID thingID, IThingIDList topicIDList,
	        					List<String> aliasNameList, long startDate, long endDate)
	        throws BizException
	{
		// Created before the guard, so an early return gives an empty list rather than null.
		List<IThingID> thingIDList = new LinkedList<IThingID>();
        // With a null or empty topic list, or a negative schedule ID, nothing is changed. Existing
        // targets are kept, not cleared.
        if ((topicIDList == null) || (topicIDList.size() == 0) || schedID<0)
            return ( thingIDList );
        
        try
        {
            ISchedpubMechanics schedpubMechanics =
                (ISchedpubMechanics)getMechanics("schedpub");
            
            /*
             * The PublishTarget List that is returned from the request is 
             * 1) A list of all existing targets:
             *    a) Already published to
             *    b) To receive published to
             * For Existing Targets, we need to check and see if the target is 
             * still in the list of the jobs that this request, if it is not 
             * then we have to remove it.
             * If it is in the list, we need to remove it from the topicIDList, 
             * which is the list of targets we still have to add to the 
             * ScheduledPublish 
             */
            
            //Get all the publish targets
            IListView<IPublishTarget> targets = schedpubMechanics.listPublishTargets(schedID);
            
            //Use the default meta context to create the list of matched topics
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        	IMetaContext metaContext = mm.getDefaultContext();
        	// Collects matched topics so they can be taken out of topicIDList in one step after
        	// the loop. This keeps indexes stable while matching.
        	IThingIDList toRemove = metaContext.getThingIDService().createThingIDList();
        	
            //Loop through the targets to see if they still exist in our list
            if (targets != null)
            {
            	//For Each publishTarget in the list of current targets for that job
            	for ( int j = 0; j < targets.size(); j ++)
            	{
	        		IPublishTarget target = targets.get(j);
	        		
	        		IThingID matchID = target.getTopicID();
	        		// While matching, aliasNameList, when given, is read by the same index as
	        		// topicIDList, so the two lists must line up entry for entry.
	        		boolean matched = false;
	        			
	        		//For Each Target IThingID in the list we are updating to
	        		for ( int i = 0; i < topicIDList.size(); i ++)
	        		{
		        		/* Check to make sure that the alias has not changed
		        		 * then remove it from the topicIDList */
		        		if ( matchID == topicIDList.getThingID(i)  && 
		        				(aliasNameList == null || aliasNameList.get(i).equals(target.getAliasName()))) 
		        		{
		        			matched = true;
		        			toRemove.add(topicIDList.getThingID(i));
			    			// A target consumes at most one matching topic entry.
			    			break;
		        		}
	        		}
	            		
        			//Implication of not being in the thing list is that 
	        		//it was removed, and we have to remove it from 
	        		//the list of targets
    	        	if (!matched)
    	        	{
    	        		// A target is also removed when its topic is still requested but with a
    	        		// different alias. That topic is then not in toRemove, so it is added back
    	        		// below with the new alias.
    	        		removePublishTarget(context, schedID, thingID, matchID);
    	        	}
            	}
            }
            if (toRemove.size()>0)
            	topicIDList.remove(toRemove);
            for (int i = 0; i < topicIDList.size(); i++)
            {
                // thingIDList is passed in to collect the IDs created for the new targets, and it
                // is what this method returns.
                addPublishTarget(context, schedID, thingID,
                                topicIDList.getThingID(i),
                                (aliasNameList == null) ? (null) :
                                    (aliasNameList.get(i)),
                                thingIDList);
            }
            return ( thingIDList );

        }

        catch (PortalException e)
        {
            // Only PortalException is wrapped; runtime exceptions pass through unwrapped.
            throw new BizException( e, getComponentName() );
        }
    }
}
