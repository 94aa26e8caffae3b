package com.talrero.portal.bizPolicy.biz.meta.schedule;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;

/**
 * Interface to define the bizpolicy for Schedule subsystem.
 * 
 *
 */
public interface ISchedulePolicy extends IViewableContainerPolicy
{
	/**
	 * Create a new schedule with an expression
	 * 
	 * @param context
	 * @param name
	 * @param description
	 * @param expression
	 * @return the new schedule's thing-id
	 * @throws BizException
	 */
	public IThingID createSchedule(IContext context, String name, String description, String expression) throws BizException;
	
	
	/**
	 * Destroy a schedule
	 * 
	 * @param context
	 * @param scheduleID
	 * @throws BizException
	 */
	public void destroySchedule(IContext context, IThingID scheduleID) throws BizException;
	
	
	/**
	 * Set Schedule properties
	 * 
	 * @param context
	 * @param scheduleID
	 * @param name
	 * @param description
	 * @param expression
	 * @throws BizException
	 */
	public void setScheduleProperties(IContext context, IThingID scheduleID, String name, String description, String expression) throws BizException;

	
	/**
	 * Set nextTime for a schedule
	 * 
	 * @param context
	 * @param scheduleID
	 * @param nextTime
	 * @throws BizException
	 */
	public void setNextTime(IContext context, IThingID scheduleID, long nextTime) throws BizException;
	
	
	/**
	 * Set paused/unpaused
	 * 
	 * @param context
	 * @param scheduleID
	 * @param pause
	 * @throws BizException
	 */
	public void setSchedulePaused(IContext context, IThingID scheduleID, boolean pause) throws BizException;

	
	/**
	 * Trigger firing a schedule
	 * 
	 * @param context
	 * @param scheduleID
	 * @throws BizException
	 */
	public void triggerSchedule(IContext context, IThingID scheduleID) throws BizException;

	
	/**
	 * List schedules in path
	 * 
	 * @param context
	 * @param path
	 * @return the schedules in the path
	 * @throws BizException
	 */
	public IListView<IView> listSchedules(IContext context, String path) throws BizException;

}
