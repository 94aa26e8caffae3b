/*
 * Runs a full reindex of every task belonging to one task definition on a shared background thread
 * pool, handing the actual indexing work to a pluggable Indexer. reindexAllTasks submits a
 * ReindexTaskCallable and records it under the task type id concatenated with the indexer's status
 * field name, which is the key stopReindexAllTasks uses to find and flag it. The callable reads
 * task ids in id-range windows, loads the tasks and passes them to the indexer in smaller groups.
 * While it runs, it writes start, progress, failure or completion strings into that status field
 * of the task definition through update_task_def. Stopping a run clears the field to an empty
 * string.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskService;
import com.talrero.portal.system.IURI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskIndexHelper {
    /**
     * Interface that must be implemented by the indexer; this interface is
     * responsible for doing the actual reindexing of each task.
     */
    public static interface Indexer {
        /**
         * Delete old indexed stuff for the given task definition.
         */
        void deleteOldStuff(ITaskDefinition taskDefinition) throws Exception;

        /**
         * Index (or reindex) the specified tasks
         */
        void reindexTasks(List<ITask> tasks) throws Exception;

        /**
         * Get the DB field. Each indexer keeps a status in a separated DB
         * field, so this shouldn't conflict with other indexers.
         */
        String getIndexJobStatusDBField();
    }

    /**
     * The number of threads available for reindexing all tasks
     */
    private static final int MAX_REINDEX_ALL_TASK_THREADS = 10;
    /**
     * Pool used for reindexing all tasks.
     */
    private static ThreadPoolExecutor reindexAllTaskExecutor = new ThreadPoolExecutor(1,
            MAX_REINDEX_ALL_TASK_THREADS, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            new NamedThreadFactory("TE Reindex All Task"));
    /**
     * Maps a (task type id, index field) to a task. This is used to stop
     * reindexing tasks.
     */
    private static Map<String, ReindexTaskCallable> reindexingTasks = new HashMap<>();
    /**
     * Number of tasks to read at once from the database
     */
    private static final int READ_TASKS_BATCH_SIZE = 10000;
    /**
     * Number of tasks to write at once to the indexer
     */
    private static final int WRITE_TASKS_BATCH_SIZE = 1000;

    /**
     * Task used to reindex all tasks
     */
    private static class ReindexTaskCallable implements Callable<Void> {
        /**
         * Its URI yields the database id used as a parameter in every query, and its task type id
         * identifies the definition in every status update.
         */
        private ITaskDefinition taskDefinition;
        private Indexer indexer;
        private Logger logger = LoggerFactory.getLogger(getClass());
        /**
         * Set by cancel() from another thread. It is checked by the outer read loop, before
         * indexing a fetched batch and by the inner write loop, so a stop takes effect only after
         * the current indexer call returns.
         */
        private boolean cancelled;

        public ReindexTaskCallable(ITaskDefinition taskDefinition,
                Indexer indexer) {
            this.taskDefinition = taskDefinition;
            this.indexer = indexer;
        }

        @Override
        public Void call() throws Exception {
            // Tells the finally block that the catch block already wrote the failed status, so the
            // completion status is not written over it.
            boolean errorOccurred = false;
            ISqlWorker sqlWorker = null;
            // The start time formatted here is the prefix of every status string this run writes:
            // month abbreviation, day, year and 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
            String indexJobStatusStartDate = sdf
                    .format(Calendar.getInstance().getTime());
            // One provider instance serves every status update of this run, including the failure
            // and completion updates.
            TaskDefinitionServiceProvider tdsp = new TaskDefinitionServiceProvider();
            try {
                sqlWorker = DataManager.createWorker();
                int taskDefinitionId = TaskHelper
                        .getThingID(taskDefinition.getURI()).getDbID();
                logger.info(String.format(
                        "Start Reindexing All Tasks For Task Definition %s [dbId = %s]",
                        taskDefinition.getTaskTypeID(), taskDefinitionId));
                // start job and delete old stuff
                update_task_def(tdsp, taskDefinition,
                        indexer.getIndexJobStatusDBField(),
                        indexJobStatusStartDate);
                // The status field already holds the bare start time before old index data is
                // deleted, so the job reads as started while deletion runs.
                indexer.deleteOldStuff(taskDefinition);

                // find tasks available for this task definition
                Integer[] sqlParams = { taskDefinitionId };
                // Ids are read one id range at a time rather than by row offset; the overall range
                // comes from the MIN and MAX queries below.
                String selectTaskIdsSQL = "SELECT TASK_ID "
                        + "FROM T_TASK "
                        + "WHERE TASK_DEFINITION_ID = ? AND TASK_ID BETWEEN ? AND ?";
                // totalTasks feeds only the progress counter; the loop bounds come from minTaskId
                // and maxTaskId.
                int totalTasks = getResult(sqlWorker,
                        "SELECT COUNT(*) FROM T_TASK WHERE TASK_DEFINITION_ID = ?",
                        sqlParams);
                int minTaskId = getResult(sqlWorker,
                        "SELECT MIN(TASK_ID) FROM T_TASK WHERE TASK_DEFINITION_ID = ?",
                        sqlParams);
                int maxTaskId = getResult(sqlWorker,
                        "SELECT MAX(TASK_ID) FROM T_TASK WHERE TASK_DEFINITION_ID = ?",
                        sqlParams);

                ITaskService ts = TaskHelper.getTaskService();
                List<Integer> tasks = new ArrayList<>();
                int remainingTasks = totalTasks;
                int endTaskId;
                // Example: ids 5 to 25004 give the windows 5–10004, 10005–20004 and 20005–25004,
                // the last one clipped to maxTaskId by Math.min. With sparse ids a window may
                // return far fewer than READ_TASKS_BATCH_SIZE rows.
                for (int startTaskId = minTaskId; startTaskId <= maxTaskId
                        && !cancelled; startTaskId = endTaskId + 1) {
                    endTaskId = Math.min(startTaskId + READ_TASKS_BATCH_SIZE
                            - 1, maxTaskId);
                    try (ResultSet rs = sqlWorker.executeQuery(
                            selectTaskIdsSQL, new Object[] { taskDefinitionId,
                                    startTaskId, endTaskId }, null);) {
                        while (rs.next()) {
                            tasks.add(rs.getInt(1));
                        }
                    }
                    int listSize = tasks.size();
                    // Ids accumulate in tasks across windows and are indexed only once at least
                    // READ_TASKS_BATCH_SIZE are held or the final window has been read. For
                    // example, three windows returning 4000 ids each are indexed together after
                    // the third window.
                    if (listSize > 0 && (listSize >= READ_TASKS_BATCH_SIZE
                            || endTaskId == maxTaskId)) {
                        if (!cancelled) { // not cancelled, index the fetched
                                          // tasks
                            logger.info(String
                                    .format("Reindexing Tasks %d To %d For Task Definition %s [dbId = %s]",
                                            tasks.get(0),
                                            tasks.get(listSize - 1),
                                            taskDefinition.getTaskTypeID(),
                                            taskDefinitionId));
                            // Splits the held ids into groups of at most WRITE_TASKS_BATCH_SIZE.
                            // For 2500 ids the groups are 0–999, 1000–1999 and 2000–2499, and
                            // listSize - i sizes the last one.
                            for (int i = 0; i < listSize && !cancelled; i +=
                                    WRITE_TASKS_BATCH_SIZE) {
                                // The progress string is the start time, then the 1-based position
                                // of this group's first task, then the total. With 2500 tasks and
                                // one group of 1000 already done, it reads "<start>|1001/2500".
                                String msg = String
                                        .format("%s|%d/%d",
                                                indexJobStatusStartDate,
                                                (totalTasks - remainingTasks + 1),
                                                totalTasks);
                                update_task_def(tdsp, taskDefinition,
                                        indexer.getIndexJobStatusDBField(), msg);
                                List<ITask> toSync = new ArrayList<ITask>();
                                for (int taskId : tasks.subList(i,
                                        i + Math.min(WRITE_TASKS_BATCH_SIZE,
                                                listSize - i))) {
                                    // Each id is turned into a task URI and loaded through the
                                    // task service one at a time, before the whole group goes to
                                    // the indexer.
                                    toSync.add(
                                            ts.getTask(TaskHelper.getURI(taskId)));
                                }
                                indexer.reindexTasks(toSync);
                                // Counts down by the number of tasks actually sent, which drives
                                // the numerator of the next progress string.
                                remainingTasks -= toSync.size();
                            }
                            // The accumulated ids are cleared only after they have been indexed,
                            // so the next window starts a fresh batch.
                            tasks = new ArrayList<Integer>();
                        }
                    }
                }
                // The final log line tells a run stopped through cancel() apart from one that read
                // through to maxTaskId.
                logger.info(
                        String.format((cancelled ? "Reindexing Cancelled"
                                : "End Reindexing All Tasks")
                                + " For Task Definition %s [dbId = %s]",
                                taskDefinition.getTaskTypeID(),
                                taskDefinitionId));
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                errorOccurred = true;
                // On any exception the status becomes "<start>|failed", and the exception is
                // rethrown wrapped in PortalException. Because the callable runs on the executor,
                // the exception ends up in the Future that reindexAllTasks discards.
                String msg = String.format("%s|failed",
                        indexJobStatusStartDate);
                update_task_def(tdsp, taskDefinition,
                        indexer.getIndexJobStatusDBField(), msg);
                throw new PortalException(e);
            } finally {
                // The SQL worker is closed whether the run finished, was cancelled or failed.
                Optional.ofNullable(sqlWorker).ifPresent(ISqlWorker::close);
                if (!errorOccurred) {
                    // "<start>|<end time>^" is written for a finished run and for a cancelled run
                    // alike; only a failed run skips it.
                    String msg = String.format("%s|%s^",
                            indexJobStatusStartDate, sdf.format(new Date()));
                    update_task_def(tdsp, taskDefinition,
                            indexer.getIndexJobStatusDBField(), msg);
                }
            }
            return null;
        }

        /**
         * Only raises the flag; the running call() stops at its next check.
         */
        public void cancel() {
            this.cancelled = true;
        }

        /**
         * Returns the first column of the first row of a single-value query such as the COUNT, MIN
         * and MAX queries above.
         */
        private static int getResult(ISqlWorker worker, String query,
                Object[] args) throws SQLException, ServerBusyException,
                DeadlockException {
            ResultSet rs = worker.executeQuery(query, args, null);
            rs.next();
            return rs.getInt(1);
        }

    }

    /**
     * The map carries just two entries: the task type id that identifies the definition, and the
     * one status field to set. The provider receives that map.
     */
    static void update_task_def(
            TaskDefinitionServiceProvider taskDefinitionServiceProvider,
            ITaskDefinition taskDefinition, String indexFieldName,
            String indexJobStatus) throws PortalException {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("task_type_id", taskDefinition.getTaskTypeID());
        props.put(indexFieldName, indexJobStatus);
        taskDefinitionServiceProvider.updateTaskDefinition(props);
    }

    /**
     * Reindex all tasks for the given task definition.
     * 
     * @param taskDefinition
     * @param indexer
     *            the indexer
     * @throws Exception
     */
    public void reindexAllTasks(ITaskDefinition taskDefinition,
            Indexer indexer) throws Exception {
        // The task is submitted before it is registered under the task type id plus the status
        // field name. A second call for the same pair replaces the map entry, so only the newest
        // run can be reached by stopReindexAllTasks.
        ReindexTaskCallable reindexCallable = new ReindexTaskCallable(
                taskDefinition, indexer);
        reindexAllTaskExecutor.submit(reindexCallable);
        reindexingTasks.put(taskDefinition.getTaskTypeID()
                + indexer.getIndexJobStatusDBField(), reindexCallable);
    }

    /**
     * Stop reindexing all tasks for the given task definition.
     * 
     * @param taskDefinitionURI
     * @param indexer
     *            the indexer
     * @throws Exception
     */
    public void stopReindexAllTasks(IURI taskDefinitionURI, Indexer indexer)
            throws Exception {
        // The definition is looked up by URI to get the task type id that forms the map key.
        ITaskDefinition taskDefinition = TaskHelper
                .getTaskDefinitionService().getTaskDefinition(taskDefinitionURI);
        ReindexTaskCallable reindexCallable = reindexingTasks.get(
                taskDefinition.getTaskTypeID()
                        + indexer.getIndexJobStatusDBField());
        // If a run is registered under the key, it is removed from the map and flagged as
        // cancelled; if none is, only the status is cleared.
        if (reindexCallable != null) {
            reindexingTasks.remove(taskDefinition.getTaskTypeID()
                    + indexer.getIndexJobStatusDBField());
            reindexCallable.cancel();
        }
        // The status field is set to an empty string in either case.
        update_task_def(new TaskDefinitionServiceProvider(), taskDefinition,
                indexer.getIndexJobStatusDBField(), "");
    }
}
