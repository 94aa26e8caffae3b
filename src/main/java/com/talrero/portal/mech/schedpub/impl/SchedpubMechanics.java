/*
 * Passes scheduled-publish calls to the schedule-publish service of the default meta context,
 * which is looked up again on every call. Most methods forward their arguments unchanged. One
 * method lists a user's scheduled publishes and keeps only those for a given thing.
 */
package com.talrero.portal.mech.schedpub.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.schedpub.ISchedpubMechanics;
import com.talrero.portal.mech.view.impl.ViewableMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.system.schedpub.IPublishTarget;
import com.talrero.portal.service.meta2.system.schedpub.ISchedPubService;
import com.talrero.portal.service.meta2.system.schedpub.IScheduledPublish;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.PortalSystem;

import java.util.LinkedList;
import java.util.List;

/**
 * Mechanics for thing's Scheduled Publishing
 * 
 * This is active in the context of a thing
 * It operates for IScheduledPublish's and IPublishTarget's
 */
public class SchedpubMechanics
		extends ViewableMechanics implements ISchedpubMechanics
{
	@Override
	public int addScheduledPublish(IThingID thingID, IThingID userID, long startDate, long endDate) throws PortalException
	{
		return getSchedPubService().addScheduledPublish(thingID, userID, startDate, endDate);
	}

	@Override
	public void removeScheduledPublish(int schedID) throws PortalException
	{
		getSchedPubService().removeScheduledPublish(schedID);
	}
	
	@Override
	public void addPublishTarget(int schedID, IThingID topicID, String aliasName) throws PortalException
	{
		getSchedPubService().addPublishTarget(schedID, topicID, aliasName);
	}
	
	@Override
	public void removePublishTarget(int schedID, IThingID topicID) throws PortalException
	{
		getSchedPubService().removePublishTarget(schedID, topicID);
	}

	@Override
	public IScheduledPublish getScheduledPublishById(int schedID) throws PortalException
	{
		return getSchedPubService().getScheduledPublishById(schedID);
	}

	@Override
	public IListView<IScheduledPublish> listScheduledPublishes(IThingID userID) throws PortalException
	{
		return getSchedPubService().listScheduledPublishes(userID);
	}

	@Override
	public IListView<IPublishTarget> listPublishTargets(int schedID) throws PortalException
	{
		return getSchedPubService().listPublishTargets(schedID);
	}
	
	@Override
	public IListView<IScheduledPublish> listScheduledPublishesByUserForThing(IThingID userID, IThingID thingID) throws PortalException 
	{
		// Filters by thing after fetching by user. Entries to drop are collected first and removed
		// after the loop, so indices stay valid while the loop runs. The trimmed list view is the
		// same object the service returned.
		IListView<IScheduledPublish> schedpubsForUser = getSchedPubService().listScheduledPublishes(userID);
		// now filter on thing id
		
		List<IScheduledPublish> toRemove = new LinkedList<IScheduledPublish>();
		for(int i=0; i<schedpubsForUser.size(); i++)
		{
			IScheduledPublish schedpub = schedpubsForUser.get(i);
			// Example: if a user's publishes belong to things A, B and A and thingID is A, only
			// the B entry is marked, leaving two entries.
			if(!schedpub.getThingID().equals(thingID))
			{
				toRemove.add(schedpub);
			}
		}
		
		// When every entry already matches, removeAll is skipped and the list view is returned
		// untouched.
		if(toRemove.size()>0)
		{
			schedpubsForUser.removeAll(toRemove);
		}
		
		return schedpubsForUser;
	}
	
	protected ISchedPubService getSchedPubService() 
	{
		// The service is not cached in a field, so each call sees the component provider's current
		// IMetaManager.
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getScheduleService().getSchedPubService();
	}
}
