/*
 * Endorses a user on the basis of a task and a rating. handle passes the bean's task ID and rating
 * to endorseUserBasedOnTask. That method fetches the endorsement mechanics and the business policy
 * registered as "task", loads the task for the URI built by getURI, and hands the loaded task and
 * the rating to the mechanics. The task ID must therefore be an integer that converts to a thing
 * of the one accepted type for getURI to give a non-null URI. PortalExceptions are rethrown as
 * BizException.
 */
package com.talrero.portal.bizPolicy.command.socialendorsement;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialendorsement.IEndorsementMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public class EndorseUserBasedOnTask extends Command {
	
	public static final String COMMAND_NAME = "endorseUserBasedOnTask";
    public static final String ENDORSE_MECHANICS_NAME = "socialEndorsement";
	
	public static class EndorseUserBasedOnTaskBean extends CommandBean {
		
		private static final long serialVersionUID = -2264313769938368215L;
		/**
		 * Numeric task ID kept as text and parsed in getURI.
		 */
		protected String    taskID;		
		/**
		 * Passed unchanged to the mechanics; no range is checked here.
		 */
		protected double rating;

		public EndorseUserBasedOnTaskBean() {
			super();					
		}

		public String getTaskID() {
			return taskID;
		}

		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}

		public double getRating() {
			return rating;
		}

		public void setRating(double rating) {
			this.rating = rating;
		}		
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return EndorseUserBasedOnTaskBean.class.getName(); 
	}

	@Override
	public Class<?> getReturnType() {
		return Void.class;
	}
	
	@Override	
	public Object handle(IContext context, ICommandBean commandBean)throws BizException {
		EndorseUserBasedOnTaskBean bean = (EndorseUserBasedOnTaskBean)commandBean;
		endorseUserBasedOnTask(context,bean.getTaskID(),bean.getRating());
		return null;
	}
	
	public void endorseUserBasedOnTask(IContext context, String taskID, double rating)throws BizException {
		try {
    		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    		IEndorsementMechanics mechanics  = (IEndorsementMechanics)mm.getMechanics(ENDORSE_MECHANICS_NAME);
    		
    		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
    		// The policy is looked up by the name "task" and cast to ITaskBizPolicy, so whatever
    		// is registered under that name must implement that interface.
    		ITaskBizPolicy taskBizPolicy = (ITaskBizPolicy)bpm.getBizPolicy("task");
    		// getURI's result goes straight to getTask with no null check here. How a non-numeric
    		// ID or an ID of another type is handled is left to getTask.
    		ITask task = taskBizPolicy.getTask(context,getURI(taskID));
			// The mechanics receive the loaded ITask rather than the ID, so the endorsement is
			// based on the task as loaded under the caller's context.
			mechanics.endorseUserBasedOnTask(task, rating);
		}
		catch (PortalException e) {    			
			throw new BizException(e, "endorseUserBasedOnTask");
		}
	}
		
	@Override
	public String getWebServiceName() throws PortalException  {
		return "endorseUserBasedOnTask";
	}
	
	/**
	 * Same logic as UpdateTaskTags.getURI. It returns null for a null, non-integer or
	 * out-of-int-range ID, and for IDs whose converted thing has a different type.
	 */
	public static  IURI  getURI(String id){
		try{
			int intID = Integer.parseInt(id);
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		    IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
		    IThingID  thingID  = thingIDService.convertToCurrentFormat(intID);
		    // only IDs of thing type 57 are accepted
		    if(thingID !=null && thingID.getTypeID() != 57)
		    	thingID = null;
		    return thingID;	
		}catch(NumberFormatException nfe){
		    return null;
		}
	}
}
