/*
 * Sets the status of the tasks of one task type to one of two values in parallel batches, and
 * writes the old statuses back if any batch fails. setInstancesStatus counts the matching tasks
 * and splits the count into index windows. collectAllTaskForProcessing loads each window on one
 * thread pool, and a second pool updates each loaded page in its own transaction. Pages that are
 * committed go into a shared list, and after any failure executeParallelCompensation rewrites
 * their captured statuses in slices. The instance flag hasProblemDuringUpdate links the threads: a
 * failing page sets it, executeUpdate polls it so the other pages stop, and it is reset before the
 * outer method returns or throws.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetInstancesStatus extends BaseTaskCommand {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Used when the bean gives a batch size below 1; the batch size is both the page size for
	 * loading and the slice size for compensation.
	 */
	private static final int DEFAULT_BATCH_SIZE = 10_000;
	/**
	 * Shared by every worker thread of a run: any failed page sets it, executeUpdate checks it to
	 * stop early, and it is cleared at the end of each run so the next call starts clean.
	 */
	private AtomicBoolean hasProblemDuringUpdate = new AtomicBoolean();
	
	public final static String COMMAND_NAME = "setInstancesStatus";
	
	/**
	 * Arguments for setInstancesStatus; handle takes the context from this bean rather than the
	 * one passed to the handler, and a batchSize of 0 or less is replaced by the default.
	 */
	public static class SetInstancesStatusCommandBean extends  CommandBean{

		private static final long serialVersionUID = -7009324456164532035L;
		
		private String taskTypeID;
		private IContext context;
		private String status;
		private boolean logInFile;
		private int batchSize;

		public String getTaskTypeID() {
			return taskTypeID;
		}

		public void setTaskTypeID(String taskTypeID) {
			this.taskTypeID = taskTypeID;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public IContext getContext() {
			return context;
		}

		public void setContext(IContext context) {
			this.context = context;
		}

		public boolean isLogInFile() {
			return logInFile;
		}

		public void setLogInFile(boolean logInFile) {
			this.logInFile = logInFile;
		}

		public int getBatchSize() {
			return batchSize;
		}

		public void setBatchSize(int batchSize) {
			this.batchSize = batchSize;
		}
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		SetInstancesStatusCommandBean cb = (SetInstancesStatusCommandBean) commandBean;
		return setInstancesStatus(cb.getContext(), cb.getTaskTypeID(), cb.getStatus(), cb.isLogInFile(),  cb.getBatchSize());
	}
	
    /**
     * The only accepted status names; getStatusNum maps them to numbers, and prepareSearchQuery
     * treats 2 as one case and every other number as the other.
     */
    private static Map<String, Integer> allStatuses = new java.util.HashMap<String, Integer>();
    static {
        allStatuses.put("active", 1);        
        allStatuses.put("suspended", 2);
    }
	
	/**
	 * Synchronized, so one run per command instance holds the shared flag at a time. Returns the
	 * IDs of the updated tasks, or an empty array when none match or when logInFile is set.
	 */
	public synchronized String[] setInstancesStatus(IContext context, String taskTypeID, String newStatus, boolean logInFile, int batchSize) throws BizException {		
		// Example: batchSize 0 or -5 becomes 10,000; 500 stays 500.
		batchSize = batchSize < 1 ? DEFAULT_BATCH_SIZE : batchSize;
		if(taskTypeID == null || taskTypeID.isEmpty())
			throw new BizException(new SetInstancesStatusException("taskTypeID cannot be null or empty"), COMMAND_NAME);
		// This is thrown before the try block, so an unknown status reaches the caller as an
		// unchecked InvalidParameterException, not as a BizException.
		int newStatusInt = getStatusNum(newStatus);
		// The count uses the same filter as the paged queries, so the windows built from this
		// count cover the same result set.
		TaskSearchQueryV2 countQuery = prepareSearchQuery(taskTypeID, newStatusInt);		
		IThingID  userID = context.getUserID();		
		// Worker threads add to this list, so it is synchronized. It holds every page whose commit
		// succeeded, or whose rollback failed, and only these pages are restored by compensation.
		List<UpdateTaskInfo> allProcessedTasks = Collections.synchronizedList(new ArrayList<UpdateTaskInfo>());
		try {
			ITaskMechanics mech = (ITaskMechanics) (PortalSystem
					.getComponentProvider(IMechanicsManager.class)).getMechanics("task");			
			ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
			UpdateTask updateTaskCommand = (UpdateTask) commandManager.getCommand(context, "updateTask");
			int allTasksCount = mech.listAllTasksCount(userID, countQuery, false, false);													
			// Returns before any pool is created; the flag was never set, so nothing needs
			// resetting.
			if(allTasksCount == 0) return new String[0];
			
			int threadNumber = calculateThreads(allTasksCount, batchSize);						
			// The same single-entry map is passed both to the permission check and to the update
			// of every task.
			final Map<String, Integer> newSstatusPoperty = Collections.singletonMap("status", newStatusInt);
			
			List<Pair> listOfPairs = calculatePagingWindow(batchSize, allTasksCount);
			
			List<List<UpdateTaskInfo>> tasksCollector = Collections.synchronizedList(new ArrayList<List<UpdateTaskInfo>>());			
			// Blocks until every page is loaded. A load failure throws here before any update
			// starts, and the pages arrive in the order their threads finish, not in index order.
			collectAllTaskForProcessing(context, taskTypeID, newStatusInt, mech, threadNumber, listOfPairs, tasksCollector);			
						
			// Each submitted page is updated between its own beginTran and commitTran, so a
			// failure only rolls back that page.
			ExecutorService threadPoolForUpdates = Executors.newFixedThreadPool(threadNumber);
			Map<Long, Throwable> exceptionContainer = new ConcurrentHashMap<>();
			for(final List<UpdateTaskInfo> pageForProcessing : tasksCollector) {
				threadPoolForUpdates.submit(new Runnable() {
					//parallel batching of search resoluts
					@Override
					public void run() {
						try {
							com.talrero.portal.service.sql.impl.DataManager.beginTran();
							executeUpdate(updateTaskCommand, mech, context, pageForProcessing, newSstatusPoperty);															
							com.talrero.portal.service.sql.impl.DataManager.commitTran();	
							allProcessedTasks.addAll(pageForProcessing);
						} catch (Exception initialException) {
							//if update failed roll back							
							hasProblemDuringUpdate.set(true);
							// The halt exception that executeUpdate throws after another thread
							// fails is not recorded, so the map keeps the failures that started
							// the problem. The map is keyed by thread ID, so a later failure on
							// the same pool thread replaces an earlier one.
							if(!(initialException instanceof SetInstancesStatusException)) {
								exceptionContainer.put(Thread.currentThread().getId(),initialException);
							}							
							try {
								com.talrero.portal.service.sql.impl.DataManager.rollbackTran();
							} catch (SQLException exc) {
								// If the rollback fails, the page's changes may remain, so the
								// page is queued for compensation as well.
								allProcessedTasks.addAll(pageForProcessing);
								exc.addSuppressed(initialException);
								exceptionContainer.put(Thread.currentThread().getId(), exc);								
							}							
						}								
					}
				});
			}			
			// shutdown accepts no more tasks but lets the submitted pages run; the wait below
			// bounds how long they may take.
			threadPoolForUpdates.shutdown();
			try {
				// After 30 minutes the wait returns even if updates are still running; unfinished
				// updates are then stopped and treated as a failure.
				if(!threadPoolForUpdates.awaitTermination(30, TimeUnit.MINUTES)) {
					threadPoolForUpdates.shutdownNow();
					hasProblemDuringUpdate.set(true);
					exceptionContainer.put(Thread.currentThread().getId(), new SetInstancesStatusException("Updating task instances with TaskTypeID = " + taskTypeID + " did not finish in time"));
				}
			} catch (InterruptedException e) {
				threadPoolForUpdates.shutdownNow();
				hasProblemDuringUpdate.set(true);
				//this is not a positive outcome so we need to wrap this exception
				exceptionContainer.put(Thread.currentThread().getId(), new SetInstancesStatusException(e,"Updating task instances with TaskTypeID = " + taskTypeID + " was interrupted"));
			}			
			// executeParallelCompensation throws if any restore fails, so the exception built
			// below is reached only after every restore succeeded.
			if(hasProblemDuringUpdate.get() || exceptionContainer.size() != 0) {
				executeParallelCompensation(exceptionContainer, context, taskTypeID, batchSize, allProcessedTasks, updateTaskCommand, threadPoolForUpdates);				
				// Workers record under their own thread IDs, so the cause is set only when the
				// timeout or interrupt was recorded under the calling thread; otherwise it is null
				// and every failure is attached only as suppressed.
				SetInstancesStatusException exceptionWrapper = new SetInstancesStatusException(exceptionContainer.get(Thread.currentThread().getId()),"Error occurred while updating task instances status for TaskTypeID  " + taskTypeID + 	". Compensation is successfully executed");
				for(long l : exceptionContainer.keySet()) {
					exceptionWrapper.addSuppressed(exceptionContainer.get(l));
				}
				throw exceptionWrapper;
			}						
		} catch (Exception e) {
			// Catches the wrapper thrown above as well as failures from loading and compensation;
			// the flag is cleared so the next call on this instance does not halt at once.
			hasProblemDuringUpdate.set(false);//need to renew this in case another thread tries to use this 
			throw new BizException(e, COMMAND_NAME);
		}
		hasProblemDuringUpdate.set(false);//did not have problems with update, we are ok				
		// Example: after updating tasks 7 and 9 with logInFile true, the IDs [7, 9] go to the log
		// and an empty array is returned; with false, {"7", "9"} is returned.
		if(logInFile) {
			String logMsg =  String.format("Task instances for TaskTypeID = %s are successfully updated with status %s. \nList of all processed instances ID's : %s",taskTypeID,newStatus,allProcessedTasks.stream().map(e1->String.valueOf(e1.getTaskId())).collect(Collectors.toList()));
			logger.info(logMsg);									
			return new String[0];
		}else {			
			return allProcessedTasks.stream().map(e->String.valueOf(e.getTaskId())).toArray(String[]::new);
		}		
	}
	/**
	 * Runs one query per index window on its own pool and adds each window's tasks to
	 * updateTaskPages as one list. Failures are kept by thread ID and are thrown together once the
	 * pool ends or the wait gives up.
	 */
	private void collectAllTaskForProcessing(IContext context, String taskTypeID, int newStatusInt, ITaskMechanics mech, int threadNumber, List<Pair> listOfPairs,List<List<UpdateTaskInfo>> updateTaskPages ) throws SetInstancesStatusException {
		ExecutorService threadPoolTaskCollector = Executors.newFixedThreadPool(threadNumber);
		Map<Long, Throwable> exceptionContainer = new ConcurrentHashMap<>();		
		for(Pair pair : listOfPairs) {			
			threadPoolTaskCollector.submit(new Runnable() {
				//parallel page collection of search results
				@Override
				public void run() {
					// Each window builds its own query because setFromIndex and setToIndex change
					// the query object.
					TaskSearchQueryV2 pagedQuery = prepareSearchQuery(taskTypeID, newStatusInt);					
					pagedQuery.setFromIndex(pair.getFirst());
					pagedQuery.setToIndex(pair.getSecond());
					try {
						updateTaskPages.add(populateTaskInfoList(mech.listAllTasksPaged(context.getUserID(), pagedQuery, false, false)));
					} catch (Exception e) {
						exceptionContainer.put(Thread.currentThread().getId(), e);
					}				
				}
			});						
		}
		threadPoolTaskCollector.shutdown();
		try {
			// The wait gives up after 10 minutes; pages still loading then cause an error.
			if(!threadPoolTaskCollector.awaitTermination(10, TimeUnit.MINUTES)) {
				threadPoolTaskCollector.shutdownNow();
				exceptionContainer.put(Thread.currentThread().getId(), new SetInstancesStatusException("Finding task instances with TaskTypeID = " + taskTypeID + " did not finish in time"));
			}
		} catch (InterruptedException e) {
			threadPoolTaskCollector.shutdownNow();
			exceptionContainer.put(Thread.currentThread().getId(), new SetInstancesStatusException(e,"Fini task instances with TaskTypeID = " + taskTypeID + " was interrupted"));
		}
		if(exceptionContainer.size() != 0) {
			// The cause is set only for a timeout or an interrupt, which are recorded under the
			// calling thread's ID; load failures from workers are attached as suppressed.
			SetInstancesStatusException exceptionWrapper = new SetInstancesStatusException(exceptionContainer.get(Thread.currentThread().getId()),"Exception occurred while attempting to find all task instances for update.");
			for(long thradId : exceptionContainer.keySet()) {				
				exceptionWrapper.addSuppressed(exceptionContainer.get(thradId));
			}
			throw exceptionWrapper;
		}		
	}	
    /**
     * Splits the processed pages into slices of batchSize and restores each slice in its own
     * transaction on a new pool. If any slice fails, the restore failures and the original update
     * failures are thrown together.
     */
    private void executeParallelCompensation(Map<Long, Throwable> initialExceptionContainer, IContext context,
			String taskTypeID, int batchSize, List<UpdateTaskInfo> allProcessedTasks, UpdateTask updateTaskCommand, ExecutorService threadPool) throws SetInstancesStatusException {		
		// The list can be empty when every page failed; then calculateThreads returns 0, which
		// Executors.newFixedThreadPool rejects, so at least one thread is used.
		int threadNumber = Math.max(1, calculateThreads(allProcessedTasks.size(), batchSize));				
		ExecutorService threadPool2 = Executors.newFixedThreadPool(threadNumber);
		Map<Long, Throwable> exceptionContainer = new ConcurrentHashMap<>();
		// With an empty list this gives one window, (0, 0), whose subList is empty, so
		// executeCompensation does nothing.
		List<Pair> listOfPairs2 = calculatePagingWindow(batchSize, allProcessedTasks.size());
		for(Pair pair : listOfPairs2) {
			threadPool2.submit(new Runnable() {				
				@Override
				public void run() {
					try {
						// Each slice is a subList view of the shared list, read while no update
						// worker should still be adding to it.
						executeCompensation(updateTaskCommand, context, allProcessedTasks.subList(pair.getFirst(), pair.getSecond()));						
					} catch (SetInstancesStatusException e) {
						exceptionContainer.put(Thread.currentThread().getId(), e);							
					}
				}
			});
		}
		threadPool2.shutdown();
		try {
			threadPool2.awaitTermination(30, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			threadPool2.shutdownNow();
			exceptionContainer.put(Thread.currentThread().getId(), e);						
		}
		if(exceptionContainer.size() != 0) {
			SetInstancesStatusException excWrapper = new SetInstancesStatusException(String.format("Exception occurred while attempting to rollback task instances status for TaskTypeID = %s. Some of the task instances may differ from their original state", taskTypeID));
			for(long i : exceptionContainer.keySet()) {
				excWrapper.addSuppressed(exceptionContainer.get(i));
			}
			for(long i : initialExceptionContainer.keySet()) {
				excWrapper.addSuppressed(initialExceptionContainer.get(i));
			}
			throw excWrapper;			
		}		
		// Clears the flag after a complete restore; the caller still throws to report the original
		// failure.
		hasProblemDuringUpdate.set(false);//did not have problems during compensation, we are ok		
	}
    
	/**
	 * Captures each task's status and version before the update, so compensation can write the
	 * earlier status back. The task ID is parsed from the string form of the taskID property.
	 */
	private List<UpdateTaskInfo> populateTaskInfoList(List<ITaskSearchRecord> allProcessedTasks) throws PortalException {
		List<UpdateTaskInfo> listOfTaskInfo = new ArrayList<>(allProcessedTasks.size());
		for(ITaskSearchRecord iTaskSearchRecord : allProcessedTasks) {
			listOfTaskInfo.add(new UpdateTaskInfo(
					iTaskSearchRecord.getTask().getURI(), 					
					Integer.valueOf(iTaskSearchRecord.getTask().getProperty("taskID").toString()),
					iTaskSearchRecord.getTask().getStatus(), 					
					iTaskSearchRecord.getTask().getVersionNumber()
					)
					);
		}
		return listOfTaskInfo;
	}
	
	/**
	 * A name that is not in the map, null included, gets -1 from getOrDefault and is rejected.
	 */
	private int getStatusNum(String newStatus) {
		int newStatusInt = allStatuses.getOrDefault(newStatus, -1);
        if (newStatusInt == -1) { 
        	throw new java.security.InvalidParameterException("Incorrect 'status', please choose from : "+allStatuses.keySet().toString());
        }
        return newStatusInt;
	}
	
	private TaskSearchQueryV2 prepareSearchQuery(String taskTypeID, int newStatusInt) {
		TaskSearchQueryV2 query = new TaskSearchQueryV2();
		Object[] statusQueryParams = null;		
		// Selects only tasks whose status is 0 or the other of the two values, so tasks already at
		// the target status are neither counted nor loaded. Example: target 2 searches for status
		// 0 or 1.
		if(newStatusInt == 2) {
			statusQueryParams = new Object[] {0,1};
		}else {
			statusQueryParams = new Object[] {0,2};
		}
		query.addQueryTerm(new String[] {"taskTypeID"}, "=", taskTypeID);
		query.setSortBy("taskID");
		query.addQueryTerm(new String[] {"status"}, "in",statusQueryParams);
		return query;		
	}
	@Override
	protected String getCommandBeanClassName() {
		return SetInstancesStatusCommandBean.class.getName();
	}
	public Class<?> getReturnType()
    {
        return String[].class;
    }
	/**
	 * Updates the tasks of one page in list order; the caller supplies the transaction.
	 */
	private void executeUpdate(UpdateTask updateTaskCommand, ITaskMechanics mech, IContext context, List<UpdateTaskInfo> currentTasksPage, Map<String, Integer> newSstatusPoperty) throws PortalException, SetInstancesStatusException {
		for(int i = 0; i < currentTasksPage.size(); i++) {
			// Checks the shared flag at indexes 0, 1000, 2000 and so on, so a page stops within
			// 1000 tasks after another page fails.
			if(i % 1000 == 0 && hasProblemDuringUpdate.get()) throw new SetInstancesStatusException(String.format("Some of the threads have stopped due to an exception.This thread with Id %s is coming to a halt!", Thread.currentThread().getId()));
			// Only tasks for which canUpdateTask returns null are updated; the others are skipped
			// without error.
			if(mech.canUpdateTask(context.getUserID(), currentTasksPage.get(i).getTaskURI(), newSstatusPoperty) == null) {				
				updateTaskCommand.updateTask(context, context.getUserID(), currentTasksPage.get(i).getTaskURI(), newSstatusPoperty, currentTasksPage.get(i).getVersionNum(), true, true, false);				
			}
		}
	}
	private void executeCompensation(UpdateTask updateTaskCommand, IContext context, List<UpdateTaskInfo> currentTasksPage) throws SetInstancesStatusException {
		if(currentTasksPage.size() > 0) {			
			try {
				com.talrero.portal.service.sql.impl.DataManager.beginTran();				
				for(int i = 0; i < currentTasksPage.size(); i++) {
					UpdateTaskInfo curTaskInfo = currentTasksPage.get(i);					
					// Writes the status captured by populateTaskInfoList back into each task. Any
					// failure is rethrown with the IDs of the whole slice.
					updateTaskCommand.updateTask(context, context.getUserID(), curTaskInfo.getTaskURI(), Collections.singletonMap("status", curTaskInfo.getStatusNum()), 0, true, true, false);				
				}
				com.talrero.portal.service.sql.impl.DataManager.commitTran();
			}catch(Exception e) {
				throw new SetInstancesStatusException(e,"Error occurred while trying to rollback change of task instances status for ID's = " + currentTasksPage.stream().map(t->t.getTaskId()).collect(Collectors.toList()));
			}						
		}
	}
	/**
	 * Turns a total into half-open index windows. Example: pageSize 10,000 and totalCount 25,000
	 * give 3 pages, (0, 10000), (10000, 20000) and (20000, 25000); a totalCount of 20,000 gives
	 * (0, 10000) and (10000, 20000).
	 */
	private List<Pair> calculatePagingWindow(int pageSize, int totalCount) {
		List<Pair> listOfPairs = new ArrayList<>();
		int maxPages = 0;
		int currentPage = 1;
		if(pageSize == 0) pageSize = DEFAULT_BATCH_SIZE;
		if(totalCount % pageSize == 0) {
			maxPages = totalCount / pageSize;
		}else {
			maxPages = (totalCount / pageSize) + 1;
		}		
		for(; currentPage < maxPages; currentPage++) {
			listOfPairs.add(new Pair(currentPage * pageSize - pageSize, currentPage * pageSize));
		}
		// The last window is always added and ends exactly at totalCount, so a short final page is
		// not padded.
		listOfPairs.add(new Pair(currentPage * pageSize - pageSize, totalCount));
		return listOfPairs;
	}
	/**
	 * Ceiling of totalCount / pageSize, capped at the processor count. Example: 25,000 tasks with
	 * pageSize 10,000 give 3, or 2 on a two-processor machine; a totalCount of 0 gives 0.
	 */
	private int calculateThreads(int totalCount, int pageSize) {
		int calculatedThreads;		
		if(totalCount % pageSize == 0) {
			calculatedThreads =  totalCount / pageSize;
		}else {
			calculatedThreads =  totalCount / pageSize + 1;
		}
		return Math.min(calculatedThreads, Runtime.getRuntime().availableProcessors());	
	}
	/**
	 * Snapshot of one task taken at load time: the URI and version drive the update, and the ID
	 * and status are used for reporting and restoring.
	 */
	private class UpdateTaskInfo{
		private IURI taskURI;
		private int taskId;
		private int statusNum;
		private int versionNum;
		UpdateTaskInfo(IURI taskURI, int taskId, int statusNum, int versionNum){
			this.taskURI = taskURI;
			this.taskId = taskId;
			this.statusNum = statusNum;
			this.versionNum = versionNum;
		}
		public IURI getTaskURI() {
			return taskURI;
		}
		public int getTaskId() {
			return taskId;
		}
		public int getStatusNum() {
			return statusNum;
		}
		public int getVersionNum() {
			return versionNum;
		}		
	}
	/**
	 * A window of result indexes, with first inclusive and second exclusive, used both as query
	 * indexes and as subList bounds.
	 */
	private class Pair{
		private final int first;
		private final int second;
		Pair(int x, int y){
			this.first = x;
			this.second = y;
		}
		public int getFirst() {
			return first;
		}
		public int getSecond() {
			return second;
		}		
	}
	/**
	 * Checked exception used only inside this command; it leaves setInstancesStatus wrapped in a
	 * BizException.
	 */
	private class SetInstancesStatusException extends Exception{
		private static final long serialVersionUID = 1L;
		SetInstancesStatusException(Throwable t, String msg){
			super(msg, t);			
		}
		SetInstancesStatusException(String msg){
			super(msg);			
		}
	}
}
