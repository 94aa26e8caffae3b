/*
 * Preloads task records and their deserialized task data into the portal caches on a background
 * thread once the portal is ready. run reads a row limit from the task.max.preload system property
 * and queries tasks joined with their data. It hands each row to a single-threaded executor that
 * calls loadTaskImpl. run sets the static cache reference and the task XType ID before any row is
 * submitted, and loadTaskImpl depends on both. The shared count tracks how many tasks loaded
 * successfully.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.impl.ThingService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;
import com.talrero.portal.service.sql.runtime.base.TaskLoad;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.impl.TaskThing;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskCacheLoader extends Thread 
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    public TaskCacheLoader()
    {
        super("TE Task Cache Loader");
    }

    /**
     * Static, so it is shared by all instances; it is incremented only from the executor's single
     * worker thread.
     */
    static int count = 0;
    static ITimedCache taskDataCache;
    int taskXTypeID = 0;

    public static int getCount()
    {
        return count;
    }

    protected void loadTaskImpl(int taskDbID, Object[] rout, byte[] taskDataContent)
    {
        try
        {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext mc = mm.getDefaultContext();

            // Builds the thing ID from the task XType ID resolved in run plus the database ID, and
            // caches the TaskThing before its definition is looked up.
            IThingID taskID = mc.getThingIDService().createThingID(taskXTypeID, taskDbID);
            TaskThing taskThing = new TaskThing(taskID);
            taskThing.loadTaskInfo(rout);

            ((ThingService)mc.getThingService()).cacheThing(taskThing);
            ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskThing.getTaskDefinitionID());
            // Task data is deserialized with the class loader of the task's own definition, so
            // classes belonging to that definition can be resolved.
            ClassLoader cl = TaskHelper.getClassLoader(taskDef);

            Object taskData = ObjectUtil.load(new ByteArrayInputStream(taskDataContent), cl);

            ICacheKey cacheKey = taskDataCache.createKey(taskID);
            taskDataCache.put(cacheKey, 0L, taskData);

            count++;

            // The modulo test logs progress at 1000, 2000 and so on rather than for every task.
            if(count % 1000 == 0)
            {
                logger.info("Precaching task:  " + taskDbID);
                logger.info("Precached " + count + " tasks");
            }
        }
        catch (Exception e)
        {
            // A failure logs only the database ID, not the exception, leaves count unchanged and
            // does not stop later tasks.
            logger.info("Failed to load task: " + taskDbID);
        }
    }


    @Override
    public void run() 
    {
        // The default of -1 skips preloading entirely; 0 runs the query but loads no rows.
        int MAX_PRELOAD = Integer.parseInt(System.getProperty("task.max.preload","-1"));

        if(MAX_PRELOAD < 0)
        {
            logger.info("Tasks preloading skipped");
            return;
        }

        // wait until the portal system is fully started
        while (PortalSystem.getState() != PortalSystem.READY_STATE)
        {
            try {
                // Polls once a second; an interrupt is ignored and polling continues.
                sleep(1000);
            } catch (InterruptedException e) {

            }
        }

        logger.info("Starting task preloading: " + MAX_PRELOAD);

        // One worker with an unbounded queue: rows are read as fast as the cursor allows, while
        // tasks load one at a time in submission order.
        ThreadPoolExecutor loadExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory("TE Cache Loader"));

        try 
        {
            ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
            taskDataCache = (ITimedCache) cacheManager.getCache("TaskDataCache");

            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext mc = mm.getDefaultContext();
            taskXTypeID = mc.getXTypeService().getXTypeID("task");


            ISqlWorker w = DataManager.createWorker();

            try 
            {
                logger.info("Task preload query: " + getQueryString());
                
                ResultSet rs = w.executeQuery(getQueryString(), new Object[] {}, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 100);

                int i = MAX_PRELOAD;
                // The limit is checked before rs.next, so with a limit of 2 at most two rows are
                // fetched and no third row is read.
                while(i-- > 0 && rs.next())
                {
                    Object[] rout = BaseStoredProcedure.getRecord(w,rs,TaskThing.FIELD_TYPE_LIST);
                    // TASK_DATA is read while the cursor is on this row, because a forward-only
                    // result set cannot return to it later.
                    byte[] taskDataContent = rs.getBytes("TASK_DATA");

                    // Index 2 of the record holds the task database ID that loadTaskImpl uses for
                    // the thing ID.
                    final int taskDbID = ((int) rout[2]);

                    loadExecutor.submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadTaskImpl(taskDbID, rout, taskDataContent);
                        }
                    });
                }
            }
            finally
            {
                if (w != null)
                {
                    w.release();
                }
            }


        }
        catch (Exception e)
        {
            logger.warn(e.getMessage(), e);
        }
        finally
        {
            // shutdown stops new submissions but lets queued loads finish, so the finishing log
            // below can appear before all tasks are cached.
            loadExecutor.shutdown();
        }

        logger.info("Finished task preloading: ");

    }

    private String getQueryString()
    {
        // The WHERE clause comes from the task.preload.condition property and is appended as
        // written. It defaults to tasks with status 1.
        return "SELECT " + TaskLoad.TASK_FIELDS +
                " , TD.TASK_DATA TASK_DATA FROM T_TASK T " +
                " INNER JOIN T_TASK_DATA TD ON T.TASK_ID = TD.TASK_ID " + System.getProperty("task.preload.condition", "WHERE T.STATUS = 1");
    }
}
