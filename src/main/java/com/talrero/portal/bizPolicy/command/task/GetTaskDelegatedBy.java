package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

/**
 * This command gets the ID of the principal who delegated a task to the principal specified.
 *
 */
public class GetTaskDelegatedBy extends BaseTaskCommand
{
     
    /* public variables */
    public static final String COMMAND_NAME = "getTaskDelegatedBy";
    
    /**
     * The principal URI is kept in this bean's own field, overriding the base accessors, so it
     * travels with the bean on a remote call.
     */
    public static class GetTaskDelegatedByCommandBean extends BaseTaskCommandBean
    {
        private static final long serialVersionUID = -2199981246010457291L;
        IURI m_principalURI;

        @Override
        public IURI getPrincipalURI()
        {
            return m_principalURI;
        }

        @Override
        public void setPrincipalURI(IURI principalURI)
        {
            m_principalURI = principalURI;
        }
    }

    /**
     * Returns unique class name for the command bean for this command
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return GetTaskDelegatedByCommandBean.class.getName();
    }

    /**
     * Returns the return type of the command
     */    
    public Class<?> getReturnType()
    {
        return IURI.class;
    }



    /**
     * <p>
     * Handles the command.
     * </p> 
     * @see ICommand#handle(IContext, ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        GetTaskDelegatedByCommandBean bean = (GetTaskDelegatedByCommandBean)commandBean;
        // The result is an IURI, not a boolean, despite the method name.
        return isTaskAssignedToUser(context, bean.getTaskURI(), bean.getPrincipalURI());        
    }


    /**
     * Gets the principal who delegated this Task to the principal specified.
     *
     * @param context the context
     * @param taskURI the Task URI
     * @param principalURI principal URI
     * @return the delegating principal's URI
     * @throws BizException
     */
    public IURI isTaskAssignedToUser(IContext context, IURI taskURI, IURI principalURI) throws BizException
    {
        
        // When a task engine server is found, the work is done there. Only the local path wraps a
        // PortalException with the command name.
        IServer server = findTaskEngineServer();
        if (server != null)
        {
            GetTaskDelegatedByCommandBean commandBean = new GetTaskDelegatedByCommandBean();
            commandBean.setTaskURI(taskURI);
            commandBean.setPrincipalURI(principalURI);

            return (IURI)getManager().invokeRemoteCommand(context, this, commandBean, server);
        }
        else
        {
            try
            {
                ITaskMechanics mech = getTaskMechanics();
                
                // Arguments are passed as principal then task. The returned URI is handed back
                // unchanged.
                return mech.isTaskDelegatedToPrincipal(principalURI, taskURI);
            }
            catch (PortalException e)
            {
                throw new BizException(e, COMMAND_NAME);
            }
        }
    }

}
