/*
 * Serves the getTaskAudit command by returning a task's audit entries. If findTaskEngineServer
 * finds a task engine server, the request is forwarded there. Otherwise the entries are read from
 * the mechanics registered under "task". Both paths sit in one try, so any PortalException becomes
 * a BizException tagged with the command name. The local path first checks audit-view rights for
 * the context's user when the traits enable access checks.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

import java.util.List;

/**
 * This command gets the Task audit log.
 * 
 */
public class GetTaskAudit extends BaseTaskCommand
{

    /* public variables */
    public static final String COMMAND_NAME = "getTaskAudit";

    /**
     * Only the task URI is set on this bean; no principal is sent.
     */
    public static class GetTaskAuditCommandBean extends BaseTaskCommandBean
    {
        private static final long serialVersionUID = 4641981263965178484L;
    }

    /**
     * Returns unique class name for the command bean for this command
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return GetTaskAuditCommandBean.class.getName();
    }

    /**
     * Returns the return type of the command
     */
    public Class<?> getReturnType()
    {
        return List.class;
    }

    /**
     * <p>
     * Handles the command.
     * </p>
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        GetTaskAuditCommandBean bean = (GetTaskAuditCommandBean) commandBean;
        return getTaskAudit(context, bean.getTaskURI());
    }

    /**
     * Get the Task audit log
     * 
     * @param context the context
     * 
     * @param taskURI the Task URI
     * @return The Task audit
     * @throws BizException
     */
    public List<ITaskAuditEntry> getTaskAudit(IContext context, IURI taskURI) throws BizException
    {

        try
        {

            IServer server = findTaskEngineServer();
            if (server != null)
            {
                GetTaskAuditCommandBean commandBean = new GetTaskAuditCommandBean();
                commandBean.setTaskURI(taskURI);

                // This instance itself is sent as the command. The unchecked cast relies on the
                // remote result being a list of audit entries.
                return (List<ITaskAuditEntry>) getManager().invokeRemoteCommand(context, this, commandBean, server);
            }
            else
            {
                // Looked up by the name "task"; if something other than ITaskMechanics is
                // registered under that name, the cast throws ClassCastException.
                ITaskMechanics mech = (ITaskMechanics) getMechanics("task");

                checkAccess(context, mech, taskURI);
                return mech.getTaskAudit(taskURI);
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
        // With access checks off in the traits, any caller gets the audit list unchecked.
        if (traits.hasAccess())
        {
            // Audit viewing has its own check, separate from task viewing, and always runs for the
            // context's user.
            mechanics.checkViewTaskAudit(context.getUserID(), taskURI);
        }
    }
}
