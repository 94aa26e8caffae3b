package com.talrero.portal.bizPolicy.command.task;

import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

/**
 * This command checks whether a Task is assigned to a principal.
 * 
 */
public class IsTaskAssignedToUser extends BaseTaskCommand
{
    
    /* public variables */
    public static final String COMMAND_NAME = "isTaskAssignedToUser";

    /**
     * The principal URI is kept in this bean's own field, overriding the base accessors, so it is
     * sent with the bean on a remote call.
     */
    public static class IsTaskAssignedToUserCommandBean extends BaseTaskCommandBean
    {
        private static final long serialVersionUID = 5044268559256708846L;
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
        return IsTaskAssignedToUserCommandBean.class.getName();
    }

    /**
     * Returns the return type of the command
     */
    public Class<?> getReturnType()
    {
        return Boolean.class;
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
        IsTaskAssignedToUserCommandBean bean = (IsTaskAssignedToUserCommandBean) commandBean;
        // The primitive result is boxed because handle returns Object. getReturnType declares
        // Boolean.
        return new Boolean(isTaskAssignedToUser(context, bean.getTaskURI(), bean.getPrincipalURI()));
    }

    /**
     * Is this Task assigned to the user specified?
     * 
     * @param context the context
     * @param taskURI the Task URI
     * @param principalURI the principal URI
     * @return true or false
     * @throws BizException
     */
    public boolean isTaskAssignedToUser(IContext context, IURI taskURI, IURI principalURI) throws BizException
    {
        IServer server = findTaskEngineServer();
        if (server != null)
        {
            IsTaskAssignedToUserCommandBean commandBean = new IsTaskAssignedToUserCommandBean();
            commandBean.setTaskURI(taskURI);
            commandBean.setPrincipalURI(principalURI);

            // The remote reply must be a non-null Boolean, because it is unboxed to the primitive
            // return type here.
            return (Boolean) getManager().invokeRemoteCommand(context, this, commandBean, server);
        }
        else
        {
            try
            {
                ITaskMechanics mech = getTaskMechanics();
    
                // Arguments are passed as principal then task. Both flags are true on every local
                // call from this command.
                return mech.isTaskAssignedToPrincipal(principalURI, taskURI, true, true);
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
}
