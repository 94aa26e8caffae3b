/*
 * Updates a task for .NET callers by translating their bean into the parent UpdateTaskWS bean and
 * passing it to the parent's handle. The nested bean holds the same user and task ID, with the
 * task data in this package's Map type and the task info in the TaskInfo wrapper. handle copies
 * the user and task ID, converts the data with DotNetHelper, and unwraps the info.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.UpdateTaskWS;

/**
 * The .NET variant of updating a task. It accepts task data as an entry array and converts it into
 * the Java bean the parent expects.
 */
public class UpdateTaskDotNetWS extends UpdateTaskWS
{
    public static final String COMMAND_NAME = "updateTask_dotnet";

    public static class UpdateTaskCommandBean extends CommandBean
    {
        private static final long serialVersionUID = 4326641283015876807L;
        String user;
        String taskID;
        TaskInfo taskInfo;
        /**
         * Map here is this package's own type, not java.util.Map, because the file imports no
         * other Map.
         */
        Map taskData;

        public UpdateTaskCommandBean()
        {
            super();
        }

        public String getUser()
        {
            return user;
        }

        public void setUser(String user)
        {
            this.user = user;
        }

        public String getTaskID()
        {
            return taskID;
        }

        public void setTaskID(String taskID)
        {
            this.taskID = taskID;
        }

        public Map getTaskData()
        {
            return taskData;
        }

        public void setTaskData(Map taskData)
        {
            this.taskData = taskData;
        }

        public TaskInfo getTaskInfo()
        {
            return taskInfo;
        }

        public void setTaskInfo(TaskInfo taskInfo)
        {
            this.taskInfo = taskInfo;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // Points to the nested .NET bean, which is the type handle casts its bean to. The parent's
        // bean type is built by hand inside handle instead.
        return UpdateTaskDotNetWS.UpdateTaskCommandBean.class.getName();
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        UpdateTaskCommandBean dotNetBean = (UpdateTaskCommandBean) commandBean;
        // The parent treats a missing taskInfo or taskData as "leave unchanged", so both are only
        // converted when present.
        UpdateTaskWS.UpdateTaskCommandBean updateBean = new UpdateTaskWS.UpdateTaskCommandBean();
        updateBean.setUser(dotNetBean.getUser());
        updateBean.setTaskID(dotNetBean.getTaskID());
        if (dotNetBean.getTaskData() != null)
            updateBean.setTaskData(DotNetHelper.dotNetMapToJavaMap(dotNetBean.getTaskData()));
        // Passes on the portal TaskInfo held inside the wrapper, read from its package-private
        // field.
        if (dotNetBean.getTaskInfo() != null)
            updateBean.setTaskInfo(dotNetBean.getTaskInfo().taskInfo);

        // The parent sees only its own bean type, so its update logic runs unchanged for .NET
        // callers.
        return super.handle(context, updateBean);
    }
}
