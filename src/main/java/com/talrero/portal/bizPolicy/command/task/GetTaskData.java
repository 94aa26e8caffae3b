/*
 * Serves the getTaskData command by returning the data object attached to a task. The data comes
 * back either as the live object or, when serialize is set, as bytes made by ObjectUtil.save. If a
 * task engine server is available, the request is forwarded with serialize forced on. The returned
 * bytes are then rebuilt into an object with ObjectUtil.load and the class loader TaskHelper
 * supplies for the task. Without a server, the context's user is checked for view access when the
 * traits enable checks, and the data is read from the task mechanics. A PortalException from
 * either path is rethrown as BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;

/**
 * This command gets a Task's data.
 * 
 */
public class GetTaskData extends BaseTaskCommand
{

    /* public variables */
    public static final String COMMAND_NAME = "getTaskData";

    public static class GetTaskDataCommandBean extends BaseTaskCommandBean
    {
        private static final long serialVersionUID = 5000957383971509622L;
        /**
         * Defaults to false, so a bean left unset makes the local path return the data object
         * itself rather than bytes.
         */
        private boolean serialize = false;

        public boolean isSerialize()
        {
            return serialize;
        }

        public void setSerialize(boolean serialize)
        {
            this.serialize = serialize;
        }

    }

    /**
     * Returns unique class name for the command bean for this command
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return GetTaskDataCommandBean.class.getName();
    }

    /**
     * Returns the return type of the command
     */
    public Class<?> getReturnType()
    {
        return Object.class;
    }

    /**
     * <p>
     * Handles the command.
     * </p>
     * 
     * @see ICommand#handle(IContext, ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        GetTaskDataCommandBean bean = (GetTaskDataCommandBean) commandBean;
        return getTaskData(context,bean.getTaskURI(),bean.isSerialize());
    }

    /**
     * Get the Task's data object.
     * 
     * @param context the context
     * @param taskURI the Task URI
     * @param serialize whether we must return a byte[] or deserialized Object
     * @return the Task data
     * @throws BizException
     */
    public Object getTaskData(IContext context, IURI taskURI, boolean serialize) throws BizException
    {
        try
        {
            // Fetched and cast to the concrete TaskMechanics before the server lookup, although
            // only the local branch uses it. The cast throws ClassCastException if
            // getTaskMechanics returns another implementation.
            TaskMechanics mech = (TaskMechanics)getTaskMechanics();

            IServer server = findTaskEngineServer();
            
            if (server != null)
            {
                GetTaskDataCommandBean commandBean = new GetTaskDataCommandBean();
                commandBean.setTaskURI(taskURI);
                // Bytes are always requested from the server, because the reply is cast to byte[]
                // and loaded here. This happens whatever serialize value the caller passed.
                commandBean.setSerialize(true);

                byte[] result = (byte[]) getManager().invokeRemoteCommand(context, this, commandBean, server);

                // A null reply is passed back as null without calling ObjectUtil.load.
                if (result == null)
                {
                    return null;
                }

                // The task's own class loader is used so the classes inside the data can be
                // resolved while the bytes are turned back into an object.
                ClassLoader cl = TaskHelper.getClassLoader(taskURI);                
                return ObjectUtil.load(new ByteArrayInputStream(result), cl);
            }
            else
            {
                
                checkAccess(context, mech, taskURI);
                Object taskData = mech.getTaskData(taskURI);
                
                // With serialize false, the object is returned as the mechanics produced it. With
                // true, it is saved to bytes, which is the form the remote branch above casts the
                // server's reply to.
                if (!serialize)
                {
                    return taskData;    
                }
                else
                {
                    return ObjectUtil.save(taskData);
                }
            }
        }
        catch (PortalException e)
        {
            throw new BizException(e, COMMAND_NAME);
        }
    }

    protected void checkAccess(IContext context, ITaskMechanics mechanics, IURI taskURI)
            throws PortalAccessException, PortalException
    {
        ITraits traits = context.getTraits();
        if (traits.hasAccess())
        {
            mechanics.checkViewTask(context.getUserID(), taskURI);
        }
    }

}
