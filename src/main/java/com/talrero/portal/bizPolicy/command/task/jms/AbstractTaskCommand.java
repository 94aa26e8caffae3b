/*
 * Runs an existing web service task command on behalf of a JMS request. `handle` takes the
 * request's input map and asks the subclass for three things: the target command name, a bean
 * filled from that map, and a conversion of the target's raw result. The target command is then
 * run in the caller's context. Each concrete JMS command supplies only these hooks and a return
 * type.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.task.jms.api.TaskCommandJMS;
import com.talrero.portal.system.PortalSystem;

public abstract  class AbstractTaskCommand extends Command implements TaskCommandJMS {
   
    // Runs the matching web service command with a bean built from the JMS input and converts its result
    @Override
    public Object handle(IContext c, ICommandBean _cmdBean) throws BizException {
        // The cast throws ClassCastException for any other bean type. `getCommandBeanClassName`
        // below names this same class, so the two must stay in step.
        AbstractTaskCommandBean cmdBean = (AbstractTaskCommandBean) _cmdBean;
        // The command manager is fetched through the component provider on every call rather than
        // held in a field.
        ICommandManager cmdMgr = PortalSystem.getComponentProvider(ICommandManager.class);
        ICommand command = cmdMgr.getCommand(c, getCommandName());
        // The target bean is built before the target command runs. So a missing or wrongly typed
        // input entry fails here, and the target command is never invoked.
        ICommandBean mbean = getCommanBean(cmdBean.getInput());       
        Object result = command.handle(c, mbean);
        result = processResult(result);
        return result;
    }
    
    protected String getCommandBeanClassName() {
        return AbstractTaskCommandBean.class.getName();
    }
    
    /**
     * None of the subclasses shown override this, so every JMS task command reports false.
     */
    public boolean isWebServiceEnabled() throws PortalException{
        return false;   
    }    
   
}
