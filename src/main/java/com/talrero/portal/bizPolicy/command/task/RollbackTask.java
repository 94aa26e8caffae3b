package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

/**
 * This command rolls back a Task to a given audit entry.
 * 
 */
public class RollbackTask extends BaseTaskCommand
{

    /* public variables */
    public static final String COMMAND_NAME = "rollbackTask";

    /**
     * Adds the audit entry to roll back to, alongside the task URI from the base bean.
     */
    public static class RevertTaskCommandBean extends BaseTaskCommandBean
    {
        private static final long serialVersionUID = 7032625960003496853L;
        /**
         * Left at 0 if the setter is never called.
         */
        int m_auditEntryID;

        public int getAuditEntryID()
        {
            return m_auditEntryID;
        }

        public void setAuditEntryID(int auditEntryID)
        {
            m_auditEntryID = auditEntryID;
        }
    }

    /**
     * Returns unique class name for the command bean for this command
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return RevertTaskCommandBean.class.getName();
    }

    /**
     * Returns the return type of the command
     */
    public Class<?> getReturnType()
    {
        return Void.class;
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
        RevertTaskCommandBean bean = (RevertTaskCommandBean) commandBean;
        // The URI returned by revertTask is dropped; handle always returns null, in line with the
        // Void return type.
        revertTask(context, bean.getTaskURI(), bean.getAuditEntryID());
        return null;
    }

    /**
     * Rolls back a Task
     * 
     * @param context the context
     * @param taskURI the Task URI
     * @param auditEntryID the audit entry ID
     * @return the task URI
     * @throws BizException
     */
    public IURI revertTask(IContext context, IURI taskURI, int auditEntryID) throws BizException
    {
        // With a task engine server present, the rollback runs remotely through this command, and
        // no local check or event happens here.
        IServer server = findTaskEngineServer();
        if (server != null)
        {
            RevertTaskCommandBean commandBean = new RevertTaskCommandBean();
            commandBean.setTaskURI(taskURI);
            commandBean.setAuditEntryID(auditEntryID);
            return (IURI) getManager().invokeRemoteCommand(context, this, commandBean, server);
        }
        else
        {
            try
            {
                ITaskMechanics mech = getTaskMechanics();

                // The access check runs before the rollback, so a refused check leaves the task
                // unchanged and fires no event.
                checkAccess(context, mech, taskURI);
                mech.rollbackTask(context.getUserID(), (IThingID) taskURI, auditEntryID);

                // Reached only when the rollback returns normally; any exception above skips the
                // event.
                fireEvents(context, mech, taskURI);

                return taskURI;
            }
            catch (PortalException e)
            {
                // Wrapped with the command name so callers see only BizException.
                throw new BizException(e, COMMAND_NAME);
            }
        }

    }

    /**
     * Rollback permission is checked only when the context traits ask for access checks.
     */
    protected void checkAccess(IContext context, ITaskMechanics mechanics, IURI taskURI)
            throws PortalAccessException, PortalException
    {
        ITraits traits = context.getTraits();
        if (traits.hasAccess())
        {
            mechanics.checkRollbackTask(context.getUserID(), taskURI);
        }
    }

    /**
     * The update event is sent only when the context traits enable events.
     */
    protected void fireEvents(IContext context, ITaskMechanics mechanics, IURI taskURI) throws PortalException
    {
        ITraits traits = context.getTraits();
        if (traits.hasEvents())
        {
            // 512 is the modification code passed for the task update event
            mechanics.fireUpdateTaskEvent(context.getUserID(),taskURI, 512, null);
        }
    }
}
