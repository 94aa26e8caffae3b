/*
 * Serves the getTask command by fetching one task. If findTaskEngineServer returns a server, the
 * request is forwarded there. If it returns null, the task is read through the local task
 * mechanics. handle unpacks the command bean and calls getTask. On the remote path, getTask builds
 * a fresh bean and sends it through the command manager. On the local path, view access is checked
 * only when the context's traits enable access checks. Local mechanics failures reach callers as
 * BizException.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

/**
 * This command gets a Task.
 * 
 */
public class GetTask extends BaseTaskCommand
{

    /* public variables */
    public static final String COMMAND_NAME = "getTask";

    /**
     * Adds no fields of its own; the task and principal URIs it carries come from
     * BaseTaskCommandBean.
     */
    public static class GetTaskCommandBean extends BaseTaskCommandBean
    {
        private static final long serialVersionUID = 3140786098657031807L;

    }

    /**
     * Returns unique class name for the command bean for this command
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return GetTaskCommandBean.class.getName();
    }

    /**
     * Returns the return type of the command
     */
    public Class<?> getReturnType()
    {
        return ITask.class;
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
        GetTaskCommandBean bean = (GetTaskCommandBean) commandBean;
        return getTask(context, bean.getPrincipalURI(), bean.getTaskURI());
    }

    /**
     * Get the Task object.
     * 
     * @param context the context
     * @param principalURI the principal URI
     * @param taskURI the Task URI
     * @return Task object
     * @throws BizException
     */
    public ITask getTask(IContext context, IURI principalURI, IURI taskURI) throws BizException
    {
        // A null principal falls back to the context's user, so callers may pass null to mean the
        // current user.
        if (principalURI == null)
        {
            principalURI = context.getUserID();
        }

        IServer server = findTaskEngineServer();
        if (server != null)
        {
            GetTaskCommandBean commandBean = new GetTaskCommandBean();
            commandBean.setTaskURI(taskURI);
            commandBean.setPrincipalURI(principalURI);

            // The command is looked up from the manager by name instead of sending this instance.
            // The cast assumes the manager maps getTask to this class.
            GetTask command = (GetTask) getManager().getCommand(context, COMMAND_NAME);
            return (ITask) getManager().invokeRemoteCommand(context, command, commandBean, server);
        }
        else
        {
            try
            {
                ITaskMechanics mech = getTaskMechanics();

                // The check uses the context's user, not principalURI, so on this path the
                // principal argument has no effect.
                checkAccess(context, context.getUserID(), mech, taskURI);
                return mech.getTask(taskURI);
            }
            catch (PortalException e)
            {
                // Only the local branch is inside this try; anything the remote call throws
                // propagates unchanged.
                throw new BizException(e, COMMAND_NAME);
            }
        }
    }

    protected void checkAccess(IContext context, IURI principalURI, ITaskMechanics mechanics, IURI taskURI)
            throws PortalAccessException, PortalException
    {
        ITraits traits = context.getTraits();
        // Rights are checked only when the traits enable access control; otherwise the task is
        // read with no check.
        if (traits.hasAccess())
        {
            mechanics.checkViewTask(principalURI, taskURI);
        }
    }
}
