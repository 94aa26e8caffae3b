/*
 * Web-service command updateTask, which applies a partial update to one task. handle resolves the
 * caller's principal and the task URI, then reduces the posted TaskInfo to its changed properties.
 * It checks any new parent task ID and deserializes posted task data against the task's
 * definition. It then runs the inherited updateTask with the TaskInfo's version number while
 * holding a lock on the task URI object. Every failure, from validation or otherwise, leaves as a
 * BizException tagged with COMMAND_NAME.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfoExtended;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.UpdateTask;
import com.talrero.portal.mech.task.impl.TaskDataHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTaskWS extends UpdateTask {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public final static String COMMAND_NAME = "updateTask_ws";


    @XmlRootElement
    public static class UpdateTaskCommandBean extends CommandBean {

        private static final long serialVersionUID = -8611230410279186400L;
        String user;
        String taskID;
        TaskInfo taskInfo;
        Map<String, Object> taskData;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public Map<String, Object> getTaskData() {
            return taskData;
        }

        public void setTaskData(Map<String, ?> taskData) {
            this.taskData = (Map<String, Object>) taskData;
        }

        public TaskInfo getTaskInfo() {
            return taskInfo;
        }

        public void setTaskInfo(TaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        public String getTaskID() {
            return taskID;
        }

        public void setTaskID(String taskID) {
            this.taskID = taskID;
        }

    }

    @Override
    protected String getCommandBeanClassName() {
        return UpdateTaskWS.UpdateTaskCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return Void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        try {
            UpdateTaskCommandBean localCommandBean = (UpdateTaskCommandBean) commandBean;

            if (logger.isDebugEnabled()) {
                // The full property dump is built only when debug logging is on, which skips the
                // string work otherwise.
                logger.debug("Update task request: " + StringTools.toString(commandBean.getProperties()));
            }

            IURI principalURI = getPrincipal(context, localCommandBean.getUser());
            // A null URI from getURI is reported as POP.017.0017 with the given task ID.
            IURI taskURI = getURI(localCommandBean.getTaskID());
            // --check if task id is valid
            if (taskURI == null) {
                throw new BizException(TaskUi.class, "POP.017.0017", new Object[] { localCommandBean.getTaskID() });
            }
            // --create TaskInfoExtended instead of TaskInfo to get only changed
            // properties
            Map<String, Object> properties = (localCommandBean.getTaskInfo() != null) ? new TaskInfoExtended(
                    localCommandBean.getTaskInfo()).getChangedProperties() : new HashMap<>();

            // --set parent task Id only after validating, the task for
            // that parent task Id exists

            Integer paretnTaskIdInt = (Integer) properties.get("parentTaskID");
            // parentTaskID arrives as an Integer among the changed properties and is compared, as
            // a string, with the task's own ID. For example, task 42 naming parent 42 fails with
            // POP.017.0051.
            if (paretnTaskIdInt != null) {
                String parentTaskId = paretnTaskIdInt.toString();

                // -- If the parent task id is same as current task id, then we
                // throw an exception
                if (localCommandBean.getTaskID().equals(parentTaskId)) {
                    throw new BizException(TaskUi.class, "POP.017.0051");
                }
                // -- If the parent task Id is a valid task Id, then we get the
                // parent task URI
                IURI parentURI = getURI(parentTaskId);
                // The parent ID must resolve to a URI, otherwise POP.017.0053 is raised before any
                // update. The property itself stays in the map passed to updateTask.
                if (null == parentURI) {
                    throw new BizException(TaskUi.class, "POP.017.0053");
                }
            }
            // Task data is handled only when the request carries a map; otherwise the properties
            // hold no taskData key.
            if (localCommandBean.getTaskData() != null) {
                // The task is read first so that its definition URI can drive deserialization. The
                // result is stored under the taskData key of the property map.
                ITask task = getTaskMechanics().getTask(taskURI);
                Object taskData = TaskDataHelper.deserializeTaskData(task.getTaskDefinitionURI(),
                        localCommandBean.getTaskData(), false);
                properties.put("taskData", taskData);
            }
            // Without a TaskInfo, the version number passed to updateTask is 0.
            int taskVersionNumber = (localCommandBean.getTaskInfo() != null) ? localCommandBean.getTaskInfo()
                    .getTaskVersionNumber() : 0;
            if (logger.isTraceEnabled()) {
                logger.trace("UpdateTaskWS.handle " + taskURI + " description: " + properties.get("description")
                        + " name: " + properties.get("name") + " version: " + taskVersionNumber + " Thread: "
                        + Thread.currentThread().getName());
            }
            // Synchronizing on the URI object serializes updates only among threads that hold the
            // same IURI instance.
            synchronized (taskURI) {
                // Optimistic task update
                int updateResult = updateTask(context, principalURI, taskURI, properties, taskVersionNumber, true,
                        TaskMechanics.REMOTE_SYNC_UPDATE, false);
                // A result of 2 from updateTask becomes a PortalException with POP.017.0037, which
                // the catch below then wraps.
                if (updateResult == 2) {
                    throw new PortalException(TaskUi.class, "POP.017.0037");
                }
            }
        } catch (Exception e) {
            // BizExceptions raised above are wrapped again here, so callers always see a
            // BizException carrying COMMAND_NAME.
            throw new BizException(e, false, COMMAND_NAME);
        }
        return null;
    }

    public String getWebServiceName() throws PortalException {
        return "updateTask";
    }

}
