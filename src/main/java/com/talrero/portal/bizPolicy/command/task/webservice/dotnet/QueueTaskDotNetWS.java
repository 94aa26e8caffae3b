/*
 * Accepts a queue-task request whose task data uses the entry-array Map form. It translates the
 * request into a QueueTaskWS bean before running the inherited handler. The nested bean mirrors
 * the parent's fields, and getCommandBeanClassName names it instead of the parent's bean. The
 * return type is not overridden, so the parent's declared type applies.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.QueueTaskWS;

public class QueueTaskDotNetWS extends QueueTaskWS
{
    public static final String COMMAND_NAME = "queueTask_dotnet";

    public static class QueueTaskCommandBean extends CommandBean
    {
        private static final long serialVersionUID = -7000163538522533159L;
        String user;
        String taskTypeID;
        TaskInfo taskInfo;
        Map taskData;

        public QueueTaskCommandBean()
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

        public String getTaskTypeID()
        {
            return taskTypeID;
        }

        public void setTaskTypeID(String taskTypeID)
        {
            this.taskTypeID = taskTypeID;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        return QueueTaskDotNetWS.QueueTaskCommandBean.class.getName();
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        // A fresh parent bean is built on each call, and the dotnet bean is left unmodified. The
        // parent handler therefore sees task data only as a plain java.util.Map tree.
        QueueTaskCommandBean dotNetBean = (QueueTaskCommandBean) commandBean;
        QueueTaskWS.QueueTaskCommandBean queueBean = new QueueTaskWS.QueueTaskCommandBean();
        queueBean.setUser(dotNetBean.getUser());
        queueBean.setTaskTypeID(dotNetBean.getTaskTypeID());
        queueBean.setTaskData(DotNetHelper.dotNetMapToJavaMap(dotNetBean.getTaskData()));
        // Requires a non-null taskInfo on the request, because its wrapped taskInfo field is read
        // directly.
        queueBean.setTaskInfo(dotNetBean.getTaskInfo().taskInfo);

        return super.handle(context, queueBean);
    }
}
