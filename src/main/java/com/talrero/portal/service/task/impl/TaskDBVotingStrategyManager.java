/*
 * Runs voting-strategy updates and vote-status recalculation for every votable task instance of a
 * task definition as background jobs on one static thread pool. The start methods build a
 * VotingStrategyUpdaterCallable, submit it, and store it in a static map keyed by task type ID
 * plus a suffix, which lets the stop method find the job and flag it. The job reads votable task
 * IDs through stored procedures in ID ranges and splits them into chunks. For each chunk it runs
 * the update procedure in a transaction and/or re-checks vote thresholds, writing progress strings
 * into a status field of the task definition. initialize registers the three stored procedures
 * that the jobs and the synchronous recalculation call by name.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.data.task.impl.TaskContentProviderExtended;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskDefinitionServiceProvider;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskVotingHelper;
import com.talrero.portal.mech.task.voting.details.pojo.TaskVoteEntry;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IConnectionManager;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskAuditService;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskIndexManager;
import com.talrero.portal.service.task.ITaskVotingStrategyManager;
import com.talrero.portal.service.task.IndexEngineType;
import com.talrero.portal.service.task.TaskIndexEngineFactory;
import com.talrero.portal.service.task.db.GetMinMaxVotingTaskIDProc;
import com.talrero.portal.service.task.db.GetVotableTasksInRangeProc;
import com.talrero.portal.service.task.db.UpdateVotingStrategyProc;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DB implementation of task voting strategy manager
 */
@Component(service = ITaskVotingStrategyManager.class, property = "type:String=db", immediate = true)
public class TaskDBVotingStrategyManager implements ITaskVotingStrategyManager {

    /**
     * Exception type raised by the voting strategy update and status recalculation.
     */
    private class StrategyUpdateException extends Exception {

        private static final long serialVersionUID = 1L;

        StrategyUpdateException(String s) {
            super(s);
        }
    }

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Number of task IDs handled per chunk; progress is written once per chunk, so 12000 IDs give
     * chunks of 5000, 5000 and 2000 and three progress writes.
     */
    private static final int UPDATE_CHUNK_SIZE = 5000;

    private IDatabaseRuntime dbRuntime;

    private TaskContentProviderExtended m_taskContentProvider;

    /**
     * The content provider is built once per manager with auto-accept and need-accept-to-update
     * turned off, then shared by both status-recalculation paths to attempt state transitions.
     */
    public TaskDBVotingStrategyManager() {
        m_taskContentProvider = new TaskContentProviderExtended();
        m_taskContentProvider.setAutoAccept(false);
        m_taskContentProvider.setNeedAcceptToUpdate(false);
    }

    /**
     * Declared as a DS reference so activation waits until a connection manager is available; the
     * bound instance itself is not kept.
     */
    @Reference
    protected void bindConnectionManager(IConnectionManager connManager) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IConnectionManager");
        }
    }

    /**
     * Runs on component activation, fetching the database runtime and registering the update,
     * min/max-ID and range-query procedures.
     */
    @Activate
    @Override
    public void initialize() {
        dbRuntime = DataManager.getDatabaseRuntime();
        dbRuntime.registerStoredProcedure(new UpdateVotingStrategyProc());
        dbRuntime.registerStoredProcedure(new GetMinMaxVotingTaskIDProc());
        dbRuntime.registerStoredProcedure(new GetVotableTasksInRangeProc());
    }

    /**
     * The interface entry point always asks for status recalculation as well as the strategy
     * update.
     */
    @Override
    public void updateTaskVotingStrategy(
            IURI principalURI,
            ITaskDefinition taskDefinition
    ) throws PortalException {
        updateTaskVotingStrategy(principalURI, taskDefinition, true);
    }

    /**
     * Returns as soon as the job is queued; the update runs later on the pool thread.
     */
    public void updateTaskVotingStrategy(
            IURI principalURI,
            ITaskDefinition taskDefinition,
            boolean executeRecalculation
    ) throws PortalException {
        startTasksVotingStrategyUpdate(principalURI, taskDefinition, executeRecalculation);
    }

    @Override
    public String getType() {
        return IndexEngineType.DB.toString();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Runs the update procedure once per task ID, passing the definition's voting table and the
     * ID, all on one SQL worker. Nothing happens for non-votable definitions. Any failure,
     * including SQL errors, is wrapped in a PortalException that lists the IDs of the whole chunk.
     */
    private void updateTaskVotingStrategy(
            IURI principalURI,
            ITaskDefinition taskDefinition,
            List<String> tasks
    ) throws PortalException, SQLException {
        String taskVotingTable = taskDefinition.getTaskVotingTable();

        if (taskDefinition.isVotable()) {
            try (ISqlWorker sqlWorker = DataManager.createWorker()) {
                // Procedure names follow the convention "sp" plus the simple class name, the same
                // form used for the range and min/max procedures.
                String proc = "sp" + UpdateVotingStrategyProc.class
                        .getSimpleName();

                for (String task : tasks) {
                    sqlWorker.executeUpdateProc(proc, new Object[]{taskVotingTable, task});
                }
            } catch (Exception e) {
                String msg = String.format(
                        "Exception accurred while updating task voting strategy"
                                + " for tasks with IDs = %s\nCaused by %s",
                        tasks, e.toString()
                );
                throw new PortalException(new StrategyUpdateException(msg));
            }
        }
    }

    /**
     * Upper thread bound for the pool, equal to the processor count at class load.
     */
    private static final int MAX_RECALC_ALL_TASK_THREADS = Runtime.getRuntime().availableProcessors();

    /**
     * Width of the task-ID range read per query, as opposed to the chunk size used for updates.
     */
    private static final int READ_TASKS_BATCH_SIZE = 10000;

    /**
     * With an unbounded LinkedBlockingQueue the executor never grows past its single core thread,
     * so submitted jobs run one at a time in submission order. An idle pool thread is kept alive,
     * since core threads do not time out by default.
     */
    private static final ThreadPoolExecutor updateAllTaskVotingStrategyExecutor = new ThreadPoolExecutor(
            1,
            MAX_RECALC_ALL_TASK_THREADS,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory("TE Update All Task Voting Strategies")
    );

    /**
     * Keys are the task type ID plus either the status field name or "_StatusRecalation"; a new
     * start for the same type replaces the earlier entry, and entries stay until stop removes
     * them.
     */
    private static final Map<String, VotingStrategyUpdaterCallable> strategyUpdatingTasks = new HashMap<>();

    /**
     * Writes one status field of the task definition identified by task_type_id through a
     * two-entry property map; passing "" clears the field.
     */
    static void update_task_def(TaskDefinitionServiceProvider taskDefinitionServiceProvider, String taskTypeID,
                                String votingStrategyStatusFieldName, String strategyUpdateJobStatus) throws PortalException {
        Map<String, Object> props = new HashMap<>();
        props.put("task_type_id", taskTypeID);
        props.put(votingStrategyStatusFieldName, strategyUpdateJobStatus);

        taskDefinitionServiceProvider.updateTaskDefinition(props);
    }

    /**
     * Non-votable definitions are ignored and no job is registered for them.
     */
    public void startTasksVotingStrategyUpdate(
            IURI principalURI,
            ITaskDefinition taskDefinition,
            boolean executeRecalculation
    ) throws PortalException {

        if (taskDefinition.isVotable()) {
            // The fourth argument true makes the job run the stored-procedure update;
            // executeRecalculation decides whether thresholds are re-checked too.
            VotingStrategyUpdaterCallable strategyUpdateCallable = new VotingStrategyUpdaterCallable(principalURI, this,
                    taskDefinition, true, executeRecalculation);
            updateAllTaskVotingStrategyExecutor.submit(strategyUpdateCallable);

            strategyUpdatingTasks.put(taskDefinition.getTaskTypeID() + getStrategyUpdateJobStatusDBField(),
                    strategyUpdateCallable);
        }
    }

    /**
     * Queues a recalculation-only job, without checking isVotable; it still writes its progress
     * into the strategy_update_job_status field.
     */
    public void startTasksStatusRecalculation(final IURI principalURI, final ITaskDefinition taskDefinition)
            throws PortalException {
        VotingStrategyUpdaterCallable statusRecalculationCallable = new VotingStrategyUpdaterCallable(principalURI, this,
                taskDefinition, false, true);
        updateAllTaskVotingStrategyExecutor.submit(statusRecalculationCallable);
        // Registered under a separate suffix, so stopTasksVotingStrategyUpdate, which looks up
        // only the strategy-update key, does not reach this job.
        strategyUpdatingTasks.put(taskDefinition.getTaskTypeID() + "_StatusRecalation",
                statusRecalculationCallable);
    }

    @Override
    public void stopTasksVotingStrategyUpdate(
            ITaskDefinition taskDefinition
    ) throws PortalException {
        // Looks up the strategy-update job only; a status-only job is stored under a different
        // key.
        VotingStrategyUpdaterCallable strategyUpdateCallable =
                strategyUpdatingTasks.get(taskDefinition.getTaskTypeID() + getStrategyUpdateJobStatusDBField());

        if (strategyUpdateCallable != null) {
            strategyUpdatingTasks.remove(taskDefinition.getTaskTypeID() + getStrategyUpdateJobStatusDBField());
            // Only sets the flag; a running job finishes its current chunk before it stops.
            strategyUpdateCallable.cancel();
        }

        // Clears the status field even when no job was found. A job that is still running writes
        // the field again when it ends.
        update_task_def(new TaskDefinitionServiceProvider(), taskDefinition.getTaskTypeID(),
                getStrategyUpdateJobStatusDBField(), "");
    }

    /**
     * This class incapsulates the actual business logic of the task voting
     * strategy update process.
     */
    private static class VotingStrategyUpdaterCallable implements Callable<Void> {
        /**
         * Label parts combined by getCurrentExecutionTask for log messages.
         */
        private static final String VOTING_STRATEGY_UPDATE = "Voting Strategy Update";
        private static final String STATUS_RECALCULATION = "Status Recalculation";
        /**
         * Set by cancel from a caller thread and read by call before each step and after each
         * chunk.
         */
        private boolean cancelled;
        private boolean executeRecalculation;
        private boolean executeTaskStrategyUpdate;
        private String currentExecutionTask;

        private Logger logger = LoggerFactory.getLogger(this.getClass());

        private final ITaskDefinition taskDefinition;
        private final IURI principalURI;
        private final TaskDBVotingStrategyManager manager;

        /**
         * These collaborators are looked up in init on the pool thread when the job starts, not
         * when it is constructed.
         */
        IMetaContext metaContext;
        private ITaskMechanics tm;
        private ITaskAuditService taskAuditService;
        private IThingService thingService;
        private IMetaManager mm;
        private TaskDefinitionServiceProvider tdsp;
        private SimpleDateFormat sdf;

        private VotingStrategyUpdaterCallable(
                IURI principalURI,
                TaskDBVotingStrategyManager manager,
                ITaskDefinition td,
                boolean executeTaskStrategyUpdate,
                boolean executeRecalculation
        ) {
            this.manager = manager;
            this.taskDefinition = td;
            this.executeTaskStrategyUpdate = executeTaskStrategyUpdate;
            this.executeRecalculation = executeRecalculation;
            this.principalURI = principalURI;
            this.currentExecutionTask = getCurrentExecutionTask(executeTaskStrategyUpdate, executeRecalculation);
        }

        /**
         * Must run before anything else in call, because sdf, tdsp, tm and the services are null
         * until then.
         */
        private void init() throws PortalException {
            this.mm = PortalSystem.getComponentProvider(IMetaManager.class);
            this.metaContext = mm.getDefaultContext();
            this.thingService = metaContext.getThingService();
            this.taskAuditService = TaskHelper.getTaskAuditService();
            this.tm = TaskHelper.getTaskMechanics();
            this.tdsp = new TaskDefinitionServiceProvider();
            this.sdf = new SimpleDateFormat(TaskHelper.DEFAULT_JSON_DATE_FORMAT);
        }

        /**
         * Progress, failure and completion are all written into the same status field of the task
         * definition. Any exception writes a failed status and is rethrown wrapped; the submitting
         * code gets it only through the Future, which the start methods discard.
         */
        @Override
        public Void call() throws PortalException {
            boolean errorOccurred = false;
            long totalTasks = 0;
            long updatedTasks;
            String taskTypeID = taskDefinition.getTaskTypeID();
            // Stays empty if init or formatting fails, so such a failure is recorded as "|failed".
            String strategyUpdateJobStatusStartDate = "";
            Date startTime = Calendar.getInstance().getTime();
            try (ISqlWorker sqlWorker = DataManager.createWorker()) {

                init();
                strategyUpdateJobStatusStartDate = sdf.format(startTime);
                final String taskVotingTable = taskDefinition.getTaskVotingTable();

                // The range and min/max procedures take the definition's database ID, not its type
                // ID.
                int taskDefinitionId = TaskHelper.getThingID(taskDefinition.getURI()).getDbID();
                updatedTasks = 0;

                List<String> collectedVotableTaskIDs = collectAllVotableTaskInstanceIDs(sqlWorker, taskDefinitionId);

                totalTasks = collectedVotableTaskIDs.size();
                logger.info(String.format(
                        "Starting Task " + currentExecutionTask + " of %d Tasks For Task Definition %s [dbId = %s]",
                        totalTasks, taskTypeID, taskDefinitionId));
                // Cancellation is checked per chunk, so at most one chunk is processed after
                // cancel is called.
                for (List<String> listOfTaskIDs : divideListToSmallerOnes(collectedVotableTaskIDs)) {
                    // Seconds since start, rounded up: 1500 ms becomes 2.
                    long elapsedTime = (long) Math
                            .ceil((Calendar.getInstance().getTimeInMillis() - startTime.getTime()) / 1000.0);
                    // Written before the chunk is processed, so the count excludes the current
                    // chunk: with 12000 tasks the second write reads "start|12000/5000|elapsed".
                    String updatingMsg = String.format("%s|%d/%d|%s", strategyUpdateJobStatusStartDate, totalTasks,
                            updatedTasks, elapsedTime);
                    update_task_def(tdsp, taskTypeID, manager.getStrategyUpdateJobStatusDBField(), updatingMsg);
                    if (executeTaskStrategyUpdate && !cancelled) {
                        logger.info(String.format(
                                "Executing Task " + currentExecutionTask
                                        + " for %d Tasks with Task Definition %s [dbId = %s] and ID's : %s ",
                                listOfTaskIDs.size(), taskTypeID, taskDefinitionId, listOfTaskIDs));
                        executeVotingStrategyUpdate(principalURI, taskVotingTable, listOfTaskIDs);
                    }
                    // Each enabled step runs on the same chunk, strategy update first, so
                    // recalculation sees committed strategy changes.
                    if (executeRecalculation && !cancelled) {
                        manager.executeStatusRecalculation(listOfTaskIDs);
                    }
                    // Counts the chunk even when cancellation skipped its steps, just before the
                    // loop breaks.
                    updatedTasks += listOfTaskIDs.size();
                    if (cancelled) {
                        break;
                    }
                }

                // Runs after the loop, including after cancellation or when no tasks were found.
                invokeHPSTRAReindexing();

                logger.info(String.format((cancelled ? "Process of task " + currentExecutionTask + " stopped"
                                : "End Task " + currentExecutionTask) +
                                " For Task Definition %s [dbId = %s]",
                        taskDefinition.getTaskTypeID(), taskDefinitionId));

            } catch (Exception exception) {
                // Marks the failure so the finally block does not replace the failed status with a
                // finished one.
                errorOccurred = true;
                String failedMSG = String.format("%s|failed", strategyUpdateJobStatusStartDate);
                update_task_def(tdsp, taskTypeID, manager.getStrategyUpdateJobStatusDBField(),
                        failedMSG);
                logger.error(currentExecutionTask + " failed.\n" + exception.getMessage(), exception);
                throw new PortalException(exception);
            } finally {
                if (!errorOccurred) {
                    long elapsedTime = (long) Math
                            .ceil((Calendar.getInstance().getTimeInMillis() - startTime.getTime()) / 1000.0);
                    // The final form holds the start date, total and elapsed seconds followed by
                    // "^", with no updated count; 12000 tasks in 42 seconds give
                    // "start|12000/42^".
                    String finishedMsg = String.format("%s|%d/%s^", strategyUpdateJobStatusStartDate, totalTasks,
                            elapsedTime);
                    update_task_def(tdsp, taskTypeID, manager.getStrategyUpdateJobStatusDBField(),
                            finishedMsg);
                }
            }
            return null;
        }

        /**
         * Reindexing errors are logged and swallowed so they do not turn a completed update into a
         * failed status; the step is skipped when no enabled HPSTRA manager exists.
         */
        private void invokeHPSTRAReindexing() throws PortalException {
            try {
                ITaskIndexManager<?> hpstraIM = TaskIndexEngineFactory.getInstance()
                        .getIndexEngineManager(IndexEngineType.HPSTRA);
                if (hpstraIM != null && hpstraIM.isEnabled()) {
                    hpstraIM.reindexTasks(taskDefinition);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        /**
         * Changed tasks are found before the update runs, so each task's current voting table is
         * compared with the definition's. Only those tasks get audit entries and cache flushes.
         */
        private void executeVotingStrategyUpdate(IURI principalURI, final String taskVotingTable,
                                                 List<String> listOfTaskIDs)
                throws PortalException, SQLException {
            List<IURI> updatedTaskIDs = collectTasksForStrategyUpdate(taskVotingTable, listOfTaskIDs);
            // The whole chunk's procedure calls share one transaction; any failure rolls back
            // every task in the chunk and rethrows, so no audit entries are written.
            DataManager.beginTran();
            try {
                manager.updateTaskVotingStrategy(this.principalURI, taskDefinition, listOfTaskIDs);
                DataManager.commitTran();
            } catch (Exception e) {
                DataManager.rollbackTran();
                throw e;
            }
            // Runs only after a commit, so audits and cache flushes reflect persisted changes.
            for (IURI taskURI : updatedTaskIDs) {
                // 30: audit entry type for a changed voting strategy
                taskAuditService.createNewAuditEntry(taskURI, principalURI, 30, null);

                // Remote caches are flushed before the local cache for each changed task.
                IThingID thingID = TaskHelper.getThingID(taskURI);
                thingService.flushRemoteCaches(thingID);
                thingService.flushCache(thingID);
            }
        }

        /**
         * Loads each task through the task mechanics and keeps its URI when its voting table text
         * differs from the definition's; tasks that already match are left out.
         */
        private List<IURI> collectTasksForStrategyUpdate(final String taskVotingTable, List<String> listOfTaskIDs)
                throws PortalException {
            List<IURI> updatedTaskIDs = new ArrayList<>();

            for (String taskId : listOfTaskIDs) {
                IURI taskURI = TaskHelper.getURI(taskId);
                ITask task = tm.getTask(taskURI);
                if (!taskVotingTable.contentEquals(task.getTaskVotingTable())) {
                    updatedTaskIDs.add(taskURI);
                }
            }

            return updatedTaskIDs;
        }

        /**
         * Both flags give "Voting Strategy Update and Status Recalculation"; recalculation only
         * gives "Status Recalculation"; any other combination falls back to "Voting Strategy
         * Update".
         */
        private String getCurrentExecutionTask(boolean executeTaskStrategyUpdate, boolean executeRecalculation) {
            String label = null;
            if (executeTaskStrategyUpdate && executeRecalculation) {
                label = VOTING_STRATEGY_UPDATE + " and " + STATUS_RECALCULATION;
            } else if (executeRecalculation) {
                label = STATUS_RECALCULATION;
            } else {
                label = VOTING_STRATEGY_UPDATE;
            }
            return label;
        }

        /**
         * Not synchronized; the running job may read the flag only at its next check.
         */
        public void cancel() {
            cancelled = true;
        }
    }
    
    /**
     * For each task ID, loads its vote entries and, for every entry while the task's threshold is
     * reached, attempts a transition to that entry's status. A task with no entries is left
     * unchanged. Non-numeric IDs fail in Integer.valueOf and, like every other error, are rethrown
     * as a wrapped StrategyUpdateException.
     */
    private void executeStatusRecalculation(List<String> listOfCurrentTaskInstanceIDs) throws PortalException {
        try {
            ITaskServiceProvider taskServiceProvider = TaskServiceProviderFactory.getTaskServiceProvider();
            for (String taskID : listOfCurrentTaskInstanceIDs) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Executing TaskVotingRecalculation for Task with ID = " + taskID);
                }
                List<TaskVoteEntry> votesEntries = TaskVotingHelper.getTaskVotesDetails(Integer.valueOf(taskID));

                for (TaskVoteEntry voteEntiry : votesEntries) {
                    // The threshold is queried again for each vote entry, so a transition made for
                    // one entry can affect the check for the next.
                    if (taskServiceProvider.isThresholdReached(taskID)) {
                        m_taskContentProvider.attemptTransition(taskID, voteEntiry.getStatus());
                    }
                }
            }
        } catch (Exception e) {
            String msg = String.format(
                    "Exception occurred while execution of task instance status recalculation. %s\n Caused by \n%s",
                    e.getMessage(), e.toString());
            throw new PortalException(new StrategyUpdateException(msg));
        }
    }

    /**
     * Scans from the smallest to the largest votable task ID in fixed-width ranges. With min 1 and
     * max 25000 the queries cover 1–10000, 10001–20000 and 20001–25000. If the min/max procedure
     * returns nothing, both bounds are 0 and a single range 0–0 is queried.
     */
    private static List<String> collectAllVotableTaskInstanceIDs(ISqlWorker sqlWorker, int taskDefinitionId)
            throws SQLException, ServerBusyException, DeadlockException {

        int minTaskId = getMinOrMaxTaskID(sqlWorker, taskDefinitionId, true);
        int maxTaskId = getMinOrMaxTaskID(sqlWorker, taskDefinitionId, false);

        List<String> allTaskInstanceIDs = new ArrayList<>();
        // The loop does not run when min exceeds max, giving an empty list.
        for (int startTaskId = minTaskId; startTaskId <= maxTaskId;) {
            // Clamps the last range to maxTaskId so no query reaches past the largest ID.
            int endTaskId = Math.min(startTaskId + READ_TASKS_BATCH_SIZE - 1, maxTaskId);
            ResultSet rs = sqlWorker.executeQueryProcResult("sp" + GetVotableTasksInRangeProc.class.getSimpleName(),
                    new Object[]{taskDefinitionId, 1, 1, 2, startTaskId, endTaskId});
            while (rs.next()) {
                // Only the first column is read, as a string ID.
                allTaskInstanceIDs.add(rs.getString(1));
            }
            startTaskId = endTaskId + 1;
        }

        return allTaskInstanceIDs;
    }

    /**
     * The same procedure returns either bound through one output parameter selected by isMinQuery;
     * a null result is treated as 0.
     */
    private static int getMinOrMaxTaskID(ISqlWorker sqlWorker, int taskDefinitionId, boolean isMinQuery) throws SQLException, ServerBusyException, DeadlockException {
        Object[] result = sqlWorker.executeQueryProcOut("sp" + GetMinMaxVotingTaskIDProc.class.getSimpleName(),
                new Object[]{isMinQuery, taskDefinitionId, 1, 1, 2}, new int[] {4});
        if (result != null) {
            return Atomic.getInt(result[0]);
        } else {
            return 0;
        }
    }

    /**
     * Synchronous variant that runs on the caller's thread over every votable task, using the same
     * per-task logic as the chunked job. It writes no progress status and cannot be cancelled;
     * failures are rethrown wrapped with only the cause's message.
     */
    public void executeStatusRecalculation(
            IURI principalURI,
            ITaskDefinition taskDefinition
    ) throws PortalException, SQLException {
        Integer taskDefinitionID = TaskHelper.getThingID(taskDefinition.getURI()).getDbID();
        try {
            try (ISqlWorker sqlWorker = DataManager.createWorker()) {
                ITaskServiceProvider taskServiceProvider = TaskServiceProviderFactory.getTaskServiceProvider();
                List<String> collectedVotableTaskIDs = collectAllVotableTaskInstanceIDs(sqlWorker, taskDefinitionID);
                Collection<List<String>> chunksForUpdate = divideListToSmallerOnes(collectedVotableTaskIDs);
                for (List<String> taskIDs : chunksForUpdate) {
                    for (String taskID : taskIDs) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Executing TaskVotingRecalculation for Task with ID = " + taskID);
                        }
                        List<TaskVoteEntry> votesEntries = TaskVotingHelper.getTaskVotesDetails(Integer.valueOf(taskID));

                        for (TaskVoteEntry voteEntiry : votesEntries) {
                            if (taskServiceProvider.isThresholdReached(taskID)){
                                m_taskContentProvider.attemptTransition(taskID, voteEntiry.getStatus());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            String msg = String.format(
                    "Exception occurred while execution of task instance status recalculation. %s",
                    e.getMessage());
            throw new PortalException(new StrategyUpdateException(msg));
        }
    }
    
    /**
     * The counter numbers elements in stream order, and integer division by UPDATE_CHUNK_SIZE
     * gives the group key: indexes 0–4999 map to 0 and 5000–9999 to 1. An empty input gives an
     * empty collection.
     */
    private static Collection<List<String>> divideListToSmallerOnes(List<String> collectedVotableTaskIDs) {
        final AtomicInteger counter = new AtomicInteger();

        return collectedVotableTaskIDs.stream()
                .collect(Collectors.groupingBy(it -> counter.getAndIncrement() / UPDATE_CHUNK_SIZE))
                .values();
    }

    /**
     * This field name is both the task-definition property that holds job status and the key
     * suffix for strategy-update jobs in the static map.
     */
    public String getStrategyUpdateJobStatusDBField() {
        return "strategy_update_job_status";
    }
}
