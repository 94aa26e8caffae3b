package com.talrero.portal.task.events.orchestrator.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Biz policy that manages Task Event Orchestrator business operations.
 */
@SuppressWarnings("rawtypes")
@Component(
     service = IBizPolicy.class,
     property = {
           "name:String=TaskOrchestratorService",
           "category:String=taskOrchestrator"
     },
     immediate=true)
public class TaskOrchestratorBizPolicy extends BizPolicy {

    public TaskOrchestratorBizPolicy() {}

    /**
     * Method is activated if bundle component is instantiated.
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
        super.activate(config);
    }

    /**
     * Method is deactivated if bundle component is removed.
     */
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        return false;
    }
    
    /**
     * Returns commands which are available for web service binding.
     *
     * @param context Context to be used
     * @return Collection containing commands which are available for web service binding
     * @throws PortalException
     */
    @Override
    public Collection getWebServiceCommands(IContext context) throws PortalException {
        // Adds both orchestrator commands to whatever the base policy already lists. The
        // collection returned by super must therefore allow add.
        Collection commands = super.getWebServiceCommands(context);
        commands.add(getCommand(context, UpdateByRule.COMMAND_NAME));
        commands.add(getCommand(context, RecalculateAllRules.COMMAND_NAME));
        return commands;
    }


    // The command is looked up by its registered name, and the cast assumes that name resolves to
    // UpdateByRule.
    public void updateByRule(IContext context, IThingID ruleID) throws BizException {

        UpdateByRule command = (UpdateByRule)getCommandManager().getCommand(context, UpdateByRule.COMMAND_NAME);
        command.updateByRule(context, ruleID);
    }


    // Same lookup pattern, relying on the name being bound to RecalculateAllRules.
    public void recalculateAllRules(IContext context) throws BizException {
        RecalculateAllRules command = (RecalculateAllRules)getCommandManager().getCommand(context, RecalculateAllRules.COMMAND_NAME);
        command.recalculateAllRules(context);
    }

}
