/*
 * Reports recalculation progress for one task type. handle unpacks the bean and calls
 * getRecalculationStatus. That method loads the task definition and rejects types that are not
 * votable and callers who are not admins. It then counts every task of the type and parses the
 * strategy status string into a start time, counts and elapsed time. calculateRemainingTime
 * projects the time left. getRecalculationStatusData flattens the resulting RecalculationStatus
 * into a map.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.dir.impl.DirSystemMechanics;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.RecalculationStatus;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the progress of a voting strategy recalculation for a task type, parsed from the task
 * definition's strategy_update_job_status property.
 */
public class GetRecalculationStatus extends BaseTaskCommand
{
	/**
	 * Used only to log failures in getRecalculationStatus.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Passed into the POP.017.0047 error and into every BizException this command throws.
     */
    public static final String COMMAND_NAME = "getRecalculationStatus";
    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every call on the
     * command.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat(TaskHelper.DEFAULT_JSON_DATE_FORMAT);
    
    /**
     * handle reads only taskTypeID from this bean. It uses its own context argument, not the
     * context field stored here.
     */
    public static class GetRecalculationStatusCommandBean extends CommandBean
    {
	private static final long serialVersionUID = 1L;
	private String taskTypeID;
    private IContext context;
		public String getTaskTypeID() {
			return taskTypeID;
		}
		
		public void setTaskTypeID(String taskTypeID) {
			this.taskTypeID = taskTypeID;
		}
		
		public IContext getContext() {
			return context;
		}
		
		public void setContext(IContext context) {
			this.context = context;
		}
    }

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// Any bean not of this class fails here with a ClassCastException.
		GetRecalculationStatusCommandBean bean = (GetRecalculationStatusCommandBean)commandBean;
        return getRecalculationStatus(context, bean.getTaskTypeID());
	}

	public RecalculationStatus getRecalculationStatus(IContext context, String taskTypeID) throws BizException
	{
		// These defaults are what is returned when the status property is null or empty, with only
		// totalTaskCount filled in.
		boolean isFailed = false;
		boolean isRecalculating = false;		
		long totalTaskCount = 0;
		long votableTaskCount = 0;
		long processedTaskCount = 0;
		int elapsedTime = 0;
		int remainingTime = 0;
		int recalculationProgress = 0;
		Date startTime = null;
		try
		{
			// The task type ID is used directly as a URI string.
			IURI taskDefURI = PortalSystem.getPortalSystem().acquireURI(taskTypeID);
            ITaskDefinition taskDefinition = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefURI);
            if ( taskDefinition == null )
            {
                throw new PortalException(TaskUi.class, "POP.017.0016", new Object[] { taskTypeID });
            }
            if ( !taskDefinition.isVotable() )
            {
            	throw new PortalException(TaskUi.class, "POP.017.0047", new Object[] { COMMAND_NAME, taskDefinition.getTaskTypeID() });
            }
            
            // Only admins can read the status, and only for votable task types.
            if(!DirSystemMechanics.isAdmin(context.getUserID())) {
            	throw new PortalException(TaskUi.class, "POP.017.0046");
            }
            // A property value that is not a String throws ClassCastException, which the catch
            // below does not handle.
            String strategyUpdateStatus = (String) taskDefinition.getProperty("strategy_update_job_status");
            ITaskMechanics mech = (ITaskMechanics)getMechanics("task");
            TaskSearchQueryV2 countQuery = prepareSearchQuery(taskTypeID);
            // Counted before the status is parsed, so the total is reported even when no
            // recalculation has run.
            totalTaskCount = mech.listAllTasksCount(context.getUserID(), countQuery, false, false);
            boolean isNotEmpty = strategyUpdateStatus != null && strategyUpdateStatus.length() > 0;
            // Status forms as parsed here: running is "start|votable/processed|elapsed", finished
            // is "start|votable/elapsed^", and any value containing "failed" is a failure. A null
            // or empty value means none of these.
            boolean isFinished = isNotEmpty && strategyUpdateStatus.contains("^");
            // The two markers are tested independently. A value holding both "^" and "failed"
            // takes the finished branch below and is still reported as failed.
            isFailed =  isNotEmpty && strategyUpdateStatus.contains("failed");        
            isRecalculating = isNotEmpty && !isFinished && !isFailed;
            if(isRecalculating) {                
            	// For "start|200/50|30" this splits at the first '/' into "start|200" and "50|30".
            	String leftSideOfStatus = strategyUpdateStatus.substring(0, strategyUpdateStatus.indexOf("/"));
            	String rigthSideOfStatus = strategyUpdateStatus.substring(strategyUpdateStatus.indexOf("/")+1);;
            	int leftDelimiter = leftSideOfStatus.indexOf("|");
            	int rightDelimiter = rigthSideOfStatus.indexOf("|");
            	// For "start|200/50|30" this gives votable 200, processed 50 and elapsed 30.
            	votableTaskCount = Long.valueOf(leftSideOfStatus.substring(leftDelimiter+1));
            	processedTaskCount = Long.valueOf(rigthSideOfStatus.substring(0, rightDelimiter));
            	// Text before the first '|' must match the JSON date format, or a ParseException
            	// is thrown.
            	startTime = sdf.parse(leftSideOfStatus.substring(0, leftSideOfStatus.indexOf("|")));
            	// Non-numeric parts throw NumberFormatException, which is not in the catch list
            	// and so propagates unwrapped.
            	elapsedTime = Integer.valueOf(rigthSideOfStatus.substring(rightDelimiter+1));
            	remainingTime = calculateRemainingTime(votableTaskCount, processedTaskCount, elapsedTime);
            	// Progress as a whole percent: 50*100/200 = 25. A votable count of 0 would throw
            	// ArithmeticException.
            	recalculationProgress = (int)((processedTaskCount * 100) / votableTaskCount);                    
    		}else if(isFinished){
    			// For "start|200/90^" this gives votable 200 and elapsed 90. Processed count and
    			// progress stay 0 in this branch.
    			int indexOfTimeDelimiter = strategyUpdateStatus.indexOf("|");
    			int indexOfCountDelimiter = strategyUpdateStatus.indexOf("/");
    			startTime = sdf.parse(strategyUpdateStatus.substring(0, indexOfTimeDelimiter));           	
            	votableTaskCount = Long.valueOf(strategyUpdateStatus.substring(indexOfTimeDelimiter+1, indexOfCountDelimiter));
            	// The final character, the '^' marker, is dropped before parsing the elapsed time.
            	elapsedTime = Integer.valueOf(strategyUpdateStatus.substring(indexOfCountDelimiter+1, strategyUpdateStatus.length()-1));
    		}else if(isFailed){
    			// Only the start time is read for a failure, so every count stays 0.
    			startTime = sdf.parse(strategyUpdateStatus.substring(0, strategyUpdateStatus.indexOf("|")));
			}         	
		}
		catch (PortalException| ParseException e) {	
			// Only the type ID is logged. The stack trace goes to standard error, and the
			// exception is then wrapped with COMMAND_NAME.
			logger.error("Error occurred while processing task type recalculation status for TaskTypeID = " + taskTypeID);
			e.printStackTrace();
			throw new BizException(e, COMMAND_NAME);
		}	
		
		// The argument order must follow the RecalculationStatus constructor.
		return new RecalculationStatus(taskTypeID, isRecalculating, isFailed, startTime, totalTaskCount, 
				votableTaskCount, processedTaskCount, recalculationProgress, elapsedTime, remainingTime);
	}

	/**
	 * Projects the remaining time from the average rate so far: 50 processed in 30 gives a rate of
	 * about 1.667, so the 150 left take about 90. Returns 0 until at least one task has been
	 * processed.
	 */
	private int calculateRemainingTime(long votableTaskCount, long processedTaskCount, int elapsedTime) {
		int remainingTime = 0;
		if(processedTaskCount > 0){
			// An elapsed time of 0 makes the rate Infinity, so the division below yields 0 rather
			// than throwing.
			float f = (float)processedTaskCount / elapsedTime;			
			// Math.round of a float returns an int, so no further cast is needed.
			remainingTime = Math.round( (votableTaskCount - processedTaskCount)/f);
		} 
		return remainingTime;
	}

	
	@Override
    protected String getCommandBeanClassName() {
        // Names the bean class that handle casts to.
        return GetRecalculationStatusCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        // Matches the object that getRecalculationStatus returns.
        return RecalculationStatus.class;
    }
    
    /**
     * Selects tasks whose taskTypeID equals the given ID, sorted by taskID. It is used only for
     * the total count.
     */
    private TaskSearchQueryV2 prepareSearchQuery(String taskTypeID) {
        TaskSearchQueryV2 query = new TaskSearchQueryV2();
        query.addQueryTerm(new String[]{"taskTypeID"}, "=", taskTypeID);
        query.setSortBy("taskID");
        return query;
    }
    
    /**
     * Copies the status into a map keyed by the property names, for serialization.
     */
    public Map<String, Object> getRecalculationStatusData(RecalculationStatus status) throws BizException
    {
    	// Values are boxed. startTime is null when the status string gave no start time.
    	Map<String, Object> data = new HashMap<String, Object>();
    	data.put("elapsedTime", status.getElapsedTime());
    	data.put("failed", status.isFailed());
    	data.put("processedTaskCount", status.getProcessedTaskCount());
    	data.put("recalculating", status.isRecalculating());
    	data.put("recalculationProgress", status.getRecalculationProgress());
    	data.put("remainingTime", status.getRemainingTime());
    	data.put("startTime", status.getStartTime());
    	data.put("taskTypeID", status.getTaskTypeID());
    	data.put("totalTaskCount", status.getTotalTaskCount());
    	data.put("votableTaskCount", status.getVotableTaskCount());
		return data;
    }
    
}
