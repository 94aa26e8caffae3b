/*
 * Declares the operations that add, change, remove and look up scheduled publishes. Apart from add
 * and the two listing queries, each method names one publish by its int publishId. Add and update
 * both take the targets as an IThingIDList and their types as a separate List<String>, plus two
 * long times, and both return a List of IThingID.
 */
package com.talrero.portal.bizPolicy.biz.meta.schedpub;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.meta2.system.schedpub.IPublishTarget;
import com.talrero.portal.service.meta2.system.schedpub.IScheduledPublish;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;

import java.util.List;

public interface ISchedpubPolicy extends IBizPolicy {
	
	/**
	 * date and nextDate are bare longs, so their unit is set by the implementation. The types do
	 * not enforce that targets and target_types line up with each other.
	 */
	public List<IThingID> addSchedulePublish(IContext context, IThingID id, IThingIDList targets, List<String> target_types, long date, long nextDate) throws BizException;
	
	/**
	 * Same arguments as addSchedulePublish, with the int publishId of the entry to change placed
	 * before them.
	 */
	public List<IThingID> updateSchedulePublish(IContext context, int publishId, IThingID id, IThingIDList targets, List<String> target_types, long date, long nextDate) throws BizException;

	public void removeSchedulePublish(IContext context, int publishId) throws BizException;

	public IScheduledPublish getSchedulePublish(IContext context, int publishId) throws BizException;

	/**
	 * Targets are fetched by their own call rather than read from the IScheduledPublish that
	 * getSchedulePublish returns.
	 */
	public IListView<IPublishTarget> listPublishTargets(IContext context, int publishId) throws BizException;

	public IListView<IScheduledPublish> listScheduledPublishes(IContext context) throws BizException;

	/**
	 * Unlike listScheduledPublishes, which takes only the context, this takes an IThingID to
	 * narrow the results.
	 */
	public IListView<IScheduledPublish> listScheduledPublishesForResource(IContext context, IThingID id) throws BizException;
	
}
