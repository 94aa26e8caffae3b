/*
 * Exposes task voting as a web-service command. The bean carries the task ID, status and user, and
 * handle checks the ID before passing all three to the inherited voteTask. The command produces no
 * result value, which matches its Void return type. Portal failures reach the caller as a
 * BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.VoteTask;
import com.talrero.portal.service.task.resources.TaskUi;

public class VoteTaskWS extends VoteTask
{
    public static final String COMMAND_NAME = "votetask_ws";

    public static class VoteTaskCommandBean extends CommandBean
    {
        private static final long serialVersionUID = -2998195464670805999L;
        private String taskID;
        private String status;
        private String user;

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public String getTaskID()
        {
            return taskID;
        }

        public void setTaskID(String taskID)
        {
            this.taskID = taskID;
        }

        public String getUser()
        {
            return user;
        }

        public void setUser(String user)
        {
            this.user = user;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {
        return VoteTaskCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        return Void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        try
        {
            VoteTaskCommandBean bean=(VoteTaskCommandBean) commandBean;
            String taskID=bean.getTaskID();
            String status=bean.getStatus();
            String user=bean.getUser();

            // Only the task ID is required here. Status and user are passed on as given, including
            // null, and the message arguments carry the null ID.
            if (taskID==null)
            {
                throw new BizException(TaskUi.class, "POP.017.0017", new Object[] { taskID });
            }

            voteTask(context, taskID, status, user);
            return null;
        }
        catch (PortalException e)
        {
            // Wraps the portal failure so the caller sees a BizException tied to COMMAND_NAME.
            throw new BizException(e, false, COMMAND_NAME);
        }

    }

    /**
     * Returns the fixed name voteTask, which is distinct from COMMAND_NAME.
     */
    public String getWebServiceName() throws PortalException
    {
        return "voteTask";
    }
}
