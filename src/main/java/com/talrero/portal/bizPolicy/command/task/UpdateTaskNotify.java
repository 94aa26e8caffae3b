/*
 * Refreshes cached data for one task: handle passes the bean's principal and task URI to
 * updateTaskNotify, which reads the task's collaboration process ID and parent task ID, then
 * flushes the task from the task service cache. Only for a task with a positive parent task ID
 * does it also evict the process instance and its process definition from the timed BPM caches.
 * The task details are read before the task cache is flushed, and the instance entry is read
 * before it is flushed, because each later step needs the earlier value. The method returns
 * nothing, matching the void return type.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.impl.BpmProcess;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Refresh task data */
public class UpdateTaskNotify extends BaseTaskCommand {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /** Command name */
    public static final String COMMAND_NAME = "updateTaskNotify";

    public static class UpdateTaskNotifyCommandBean extends BaseTaskCommandBean {

        private static final long serialVersionUID = -4733145938276025303L;

    }

    protected String getCommandBeanClassName() {
      return UpdateTaskNotifyCommandBean.class.getName();
    }

    public Class<?> getReturnType() {
      return void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
    throws BizException {
      UpdateTaskNotifyCommandBean cm = (UpdateTaskNotifyCommandBean) commandBean;
      updateTaskNotify(context,cm.getPrincipalURI(),cm.getTaskURI());
      return null;
    }

    /**
     * Update task notify
     * 
     * @param context
     * @param principalURI
     * @param taskURI
     * @throws BizException
     */
    public void updateTaskNotify(IContext context, IURI principalURI, IURI taskURI)throws BizException{
        logger.info("Refreshing task: " + taskURI);

        ITask task = null;
        String processID = null;
        // Sentinel of -1: if the lookup throws or returns no task, it stays -1 and the process
        // cache step is skipped.
        int parentTaskId = -1;

        // Any exception from the lookup is logged and ignored, so the task cache flush below still
        // runs.
        try {
            task = TaskHelper.getTaskService().getTask(taskURI);
            if (task != null)
            {
                processID = task.getCollaborationProcessID();
                parentTaskId = task.getParentTaskID();
            }
        } catch (Exception e) {
            logger.info("Exception occurred while cleaning up process cache:");
        }

        TaskHelper.getTaskService().flushTaskCache(taskURI);

        // Only a positive parent ID enters this branch; for example 0 or the -1 sentinel skips it.
        if (parentTaskId > 0) {
            IBpmProcessDefinition processDef = null;
            ICacheManager cacheManager =
                PortalSystem.getComponentProvider(ICacheManager.class);
            ITimedCache processInstanceCache = null;
            ITimedCache processDefinitionCache = null;

            try {
              // The cache manager can be null, which leaves both caches null and flushes nothing.
              if (cacheManager != null) {
                processInstanceCache =
                    (ITimedCache) cacheManager.
                    getCache("BpmProcessInstanceCache");
                processDefinitionCache =
                    (ITimedCache) cacheManager.
                    getCache("BpmProcessDefinitionCache");
              }

              BpmProcess process=null;
              // A null process ID skips the instance lookup, so process stays null and the
              // definition flush is skipped too.
              if ((processInstanceCache != null) && (processID != null)) {
                ICacheKey cacheKey = processInstanceCache.createKey(processID);
                ICacheEntry entry = processInstanceCache.getEntry(cacheKey);

                // Only a valid entry's value is used to find the definition; the instance key is
                // flushed whatever the entry's state.
                if ((entry != null) && (entry.getIsValid())) {
                    process = (BpmProcess) entry.getValue();
                }

                processInstanceCache.flush(cacheKey);
              }

              if (process != null) {
                  processDef = process.getProcessDefinition();
              }

              if ((processDefinitionCache != null) && (processDef != null)) {
                // The definition cache is keyed by the definition's own ID, not by the process
                // instance ID.
                ICacheKey cacheKey = processDefinitionCache.createKey(processDef.getID());

                processDefinitionCache.flush(cacheKey);
              }

              logger.info("Process cache flushed");
            } catch (Exception e) {}
        }

    }

}
