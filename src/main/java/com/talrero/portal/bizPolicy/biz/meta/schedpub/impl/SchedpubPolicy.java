package com.talrero.portal.bizPolicy.biz.meta.schedpub.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.schedpub.ISchedpubPolicy;
import com.talrero.portal.bizPolicy.command.meta.schedpub.AddSchedulePublish;
import com.talrero.portal.bizPolicy.command.meta.schedpub.GetSchedulePublish;
import com.talrero.portal.bizPolicy.command.meta.schedpub.ListPublishTargets;
import com.talrero.portal.bizPolicy.command.meta.schedpub.ListScheduledPublishes;
import com.talrero.portal.bizPolicy.command.meta.schedpub.ListScheduledPublishesForResource;
import com.talrero.portal.bizPolicy.command.meta.schedpub.RemoveSchedulePublish;
import com.talrero.portal.bizPolicy.command.meta.schedpub.UpdateSchedulePublish;
import com.talrero.portal.service.meta2.system.schedpub.IPublishTarget;
import com.talrero.portal.service.meta2.system.schedpub.IScheduledPublish;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;

import java.util.Collection;
import java.util.List;

/**
 * Each method looks up its command by name through getCommand, casts it, and delegates. The name
 * must map to a command of the cast type or the call fails with ClassCastException.
 */
public class SchedpubPolicy extends BizPolicy implements ISchedpubPolicy
{
	public SchedpubPolicy()
	{
		super();
	}

	/**
	 * Adds a job to perform one or more scheduled publishes
	 * 
	 * @param context
	 *            The context from which the publish is initiated.
	 * @param thingID
	 *            The id of the folder or package containing the resources to
	 *            publish.
	 * @param topicIDList
	 *            The list of topics to which the publish will be performed.
	 * @param aliasNameList
	 *            The alias names corresponding to the above topic list
	 * @param startDate
	 *            The earliest date at which the publish can be initiated.
	 * @param endDate
	 *            The date after which the publish should not be initiated.
	 * @return List of IThingID
	 * @throws BizException
	 */
	public List<IThingID> addSchedulePublish(IContext context,
			IThingID thingID, IThingIDList topicIDList,
			List<String> aliasNameList, long startDate, long endDate)
			throws BizException
	{
		// The command name must match the one registered in getWebServiceCommands so that web
		// service callers reach the same command.
		AddSchedulePublish schedPubCommand = (AddSchedulePublish) getCommand(
				context, "addSchedulePublish");
		// The date bounds are passed through unchanged; this method does not check that startDate
		// precedes endDate.
		return schedPubCommand.addSchedulePublish(context, thingID, topicIDList,
				aliasNameList, startDate, endDate);
	}

	/**
	 * Revises an existing scheduled publish job
	 * 
	 * @param context
	 *            The context from which the publish is initiated.
	 * @param schedID
	 *            The id of the scheduled publish job to revise.
	 * @param thingID
	 *            The id of the folder or package containing the resources to
	 *            publish.
	 * @param topicIDList
	 *            The list of topics to which the publish will be performed.
	 * @param aliasNameList
	 *            The alias name corresponding to the above topic list
	 * @param startDate
	 *            The earliest date at which the publish can be initiated.
	 * @param endDate
	 *            The date after which the publish should not be initiated.
	 * @return List of IThingID
	 * @throws BizException
	 */
	public List<IThingID> updateSchedulePublish(IContext context, int schedID,
			IThingID thingID, IThingIDList topicIDList,
			List<String> aliasNameList, long startDate, long endDate)
			throws BizException
	{
		UpdateSchedulePublish schedPubCommand = (UpdateSchedulePublish) getCommand(
				context, "updateSchedulePublish");
		// schedID names the job to revise; the remaining arguments have the same meaning as in
		// addSchedulePublish.
		return schedPubCommand.updateSchedulePublish(context, schedID, thingID,
				topicIDList, aliasNameList, startDate, endDate);
	}

	/**
	 * Drops a scheduled publish job.
	 * 
	 * @param context
	 *            The context from which the publish is initiated.
	 * @param schedID
	 *            The id of the scheduled publish to drop.
	 * @throws BizException
	 */
	public void removeSchedulePublish(IContext context, int schedID)
			throws BizException
	{
		RemoveSchedulePublish schedPubCommand = (RemoveSchedulePublish) getCommand(
				context, "removeSchedulePublish");
		// No result is returned; any failure surfaces only as a BizException from the command.
		schedPubCommand.removeSchedulePublish(context, schedID);
	}

	/**
	 * Gets the IScheduledPublish descriptor for the specified publish job
	 * 
	 * @param context
	 *            The context from which the publish is initiated.
	 * @param schedID
	 *            The id of the scheduled publish to get.
	 * @return IScheduledPublish
	 * @throws BizException
	 */
	public IScheduledPublish getSchedulePublish(IContext context, int schedID)
			throws BizException
	{
		GetSchedulePublish schedPubCommand = (GetSchedulePublish) getCommand(
				context, "getSchedulePublish");
		return schedPubCommand.getSchedulePublish(context, schedID);
	}

	/**
	 * Gets publish targets for the specified publish job
	 * 
	 * @param context
	 *            The context from which the publish is initiated.
	 * @param schedID
	 *            The id of the scheduled publish whose targets are listed.
	 * @return IListView<IPublishTarget>
	 * @throws BizException
	 */
	public IListView<IPublishTarget> listPublishTargets(IContext context,
			int schedID) throws BizException
	{
		ListPublishTargets schedPubCommand = (ListPublishTargets) getCommand(
				context, "listPublishTargets");
		// Returns the topics that job schedID publishes to, as built by the command.
		return schedPubCommand.listPublishTargets(context, schedID);
	}

	/**
	 * Gets all publish jobs
	 * 
	 * @param context
	 *            The context from which the publish is initiated.
	 * @return IListView<IScheduledPublish>
	 * @throws BizException
	 */
	public IListView<IScheduledPublish> listScheduledPublishes(IContext context)
			throws BizException
	{
		ListScheduledPublishes schedPubCommand = (ListScheduledPublishes) getCommand(
				context, "listScheduledPublishes");
		return schedPubCommand.listScheduledPublishes(context);
	}

	/**
	 * Gets all publish jobs for the specified resource (e.g. Package or Folder)
	 * 
	 * @param context
	 *            The context from which the publish is initiated.
	 * @param thingID
	 *            The id of the folder or package containing the resources to
	 *            publish.
	 * @return IListView<IScheduledPublish>
	 * @throws BizException
	 */
	public IListView<IScheduledPublish> listScheduledPublishesForResource(
			IContext context, IThingID thingID) throws BizException
	{
		ListScheduledPublishesForResource schedPubCommand = (ListScheduledPublishesForResource) getCommand(
				context, "listScheduledPublishesForResource");
		// thingID is the folder or package whose jobs are listed.
		return schedPubCommand.listScheduledPublishesForResource(context,
				thingID);
	}

	/**
	 * Returns a collection of commands that should be exposed as web services.
	 * 
	 * @param context
	 *            The context of the user requesting the web service commands.
	 * @return A <code>Collection</code> of web service <code>IPortalCommand</code>s.
	 */
	public Collection getWebServiceCommands(IContext context)
			throws PortalException
	{
		// Adds to the collection returned by the parent policy, so commands the parent exposes
		// stay exposed. That collection must accept add().
		Collection c = super.getWebServiceCommands(context);
		// All seven schedule-publish commands are exposed. A new policy method needs its command
		// added here to be reachable as a web service.
		c.add(getCommand(context, "addSchedulePublish"));
		c.add(getCommand(context, "updateSchedulePublish"));
		c.add(getCommand(context, "removeSchedulePublish"));
		c.add(getCommand(context, "getSchedulePublish"));
		c.add(getCommand(context, "listPublishTargets"));
		c.add(getCommand(context, "listScheduledPublishes"));
		c.add(getCommand(context, "listScheduledPublishesForResource"));
		return c;
	}
}
