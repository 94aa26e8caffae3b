package com.talrero.portal.bizPolicy.command.task;

import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This command lists Tasks.
 * 
 */
public class ListTasks extends BaseTaskCommand
{

    /* public variables */
    public static final String COMMAND_NAME = "listTasks";

    /**
     * A command bean for <code>ListTasks</code>.
     * 
     */
    public static class ListTasksCommandBean extends CommandBean
    {
        private static final long serialVersionUID = -7095022250400659709L;
        /**
         * Null means the caller's own user ID is used.
         */
        IURI m_principalURI = null;
        TaskSearchQuery m_taskQuery;
        /**
         * True limits the search to the principal's user tasks.
         */
        boolean m_userTasks;

        /**
         * Gets principal URI of a user.
         * 
         * @return principal URI
         */
        public IURI getPrincipalURI()
        {
            return m_principalURI;
        }

        /**
         * Sets principal URI of a user.
         * 
         * @param principalURI
         */
        public void setPrincipalURI(IURI principalURI)
        {
            m_principalURI = principalURI;
        }

        /**
         * @return Returns the taskQuery.
         */
        public TaskSearchQuery getTaskQuery()
        {
            return m_taskQuery;
        }

        /**
         * @param taskQuery The taskQuery to set.
         */
        public void setTaskQuery(TaskSearchQuery taskQuery)
        {
            this.m_taskQuery = taskQuery;
        }

        /**
         * @return Returns the userTasks boolean
         */
        public boolean isUserTasks()
        {
            return m_userTasks;
        }

        /**
         * @param userTasks The userTasks boolean to set.
         */
        public void setUserTasks(boolean userTasks)
        {
            this.m_userTasks = userTasks;
        }
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.impl.BaseCommand#getCommandBeanClassName()
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return ListTasksCommandBean.class.getName();
    }

    /**
     * <p>
     * Returns the return type of the command.
     * </p>
     * 
     * @return {@link ITaskList} java type
     */
    public Class<?> getReturnType()
    {
        return ITaskList.class;
    }

    /**
     * <p>
     * Handles the command.
     * </p>
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext,
     *      com.talrero.portal.bizPolicy.command.ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        // The bean must be a ListTasksCommandBean, the class named by getCommandBeanClassName; any
        // other bean throws ClassCastException.
        ListTasksCommandBean bean = (ListTasksCommandBean) commandBean;
        return listTasks(context, bean.getPrincipalURI(), bean.getTaskQuery(), bean.isUserTasks());
    }

    /**
     * Lists Tasks.
     * 
     * @param context the context
     * @param principalURI principal URI
     * @param taskQuery the TaskQuery that defines the criteria for searching for Tasks
     * @param restrictToRelatedTypes whether to list the principal's user tasks instead of all tasks
     * @return A list of Tasks.
     * @throws BizException on error
     */
    public ITaskList listTasks(IContext context, IURI principalURI, TaskSearchQuery taskQuery, boolean restrictToRelatedTypes)
            throws BizException
    {
        // A null principal falls back to the calling user, so both the remote bean and the local
        // search always get a principal.
        if (principalURI == null)
        {
            principalURI = context.getUserID();
        }

        // When a task engine server is found, the whole search is forwarded there and none of the
        // local steps below run.
        IServer server = findTaskEngineServer();
        if (server != null)
        {
            ListTasksCommandBean commandBean = new ListTasksCommandBean();
            commandBean.setPrincipalURI(principalURI);
            commandBean.setTaskQuery(new TaskSearchQuery(taskQuery));
            commandBean.setUserTasks(restrictToRelatedTypes);

            // The command object comes from the manager by name; the remote side then runs handle,
            // which calls back into listTasks.
            ListTasks command = (ListTasks) getManager().getCommand(context, 
                    COMMAND_NAME);
            return (ITaskList) getManager().invokeRemoteCommand(context, command, commandBean, server);
        }
        else
        {
            try
            {
                ITaskMechanics mech = getTaskMechanics();
    
                // A null query becomes an empty one, so the term loop and the mechanics never see
                // null.
                if (taskQuery == null)
                    taskQuery = new TaskSearchQuery();
    
                // calendar values are converted to plain dates before searching
                for (TaskSearchQueryTerm term : taskQuery.getTerms())
                {
                    Object val = term.getValue();
                    if (val instanceof GregorianCalendar)
                    {
                        // getTime keeps only the instant; the calendar's time zone and locale
                        // settings are not carried into the Date.
                        Date date = ((GregorianCalendar) val).getTime();
                        term.setValue(date);
                    }
                }
                // True searches only the principal's user tasks; false searches all tasks for that
                // principal.
                if (restrictToRelatedTypes) 
                {
                    return mech.listUserTasks(principalURI, taskQuery, true);
                }
                else
                {
                    return mech.listAllTasks(principalURI, taskQuery);
                }
            }
            catch (PortalException e)
            {
                throw new BizException(e, COMMAND_NAME);
            }
            catch (RuleException re)
            {
                throw new BizException(re, COMMAND_NAME);
            }
        }
    }

    /**
     * Checks only when the context traits ask for access checks. taskURI must be an IThingID, or
     * the cast throws ClassCastException.
     */
    protected void checkAccess(IContext context, ITaskMechanics mechanics, IURI taskURI)
            throws PortalAccessException, PortalException
    {
        ITraits traits = context.getTraits();
        if (traits.hasAccess())
        {
            mechanics.checkView(context.getUserID(), (IThingID) taskURI, null);
        }
    }
}
