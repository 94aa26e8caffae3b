/*
 * Runs a command that asks the task orchestrator component to refresh the schedule entries tied to
 * one rule, given by its thing ID. The command framework builds an UpdateByRuleBean, named by
 * getCommandBeanClassName, and handle reads the rule ID from it; the biz policy can also call
 * updateByRule directly. That method fetches the mechanics for the rule's ID, checks that the
 * caller may create schedules, then hands the rule ID to the orchestrator. Any PortalException
 * becomes a BizException naming the rule, and a missing orchestrator component is only logged.
 */
package com.talrero.portal.task.events.orchestrator.command;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.task.events.ITaskOrchestratorServices;
import com.talrero.portal.task.events.ui.Task_orchestratorDescriptorResources;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

@SuppressWarnings("rawtypes")
@Component(
     service = ICommand.class,
     property = {
           "name:String=updateScheduleEntriesByRule",
           "category:String=taskOrchestrator",
           "securityRealm:String=securityrealm.command.directory",
           "axsrft:Boolean=true",
           "allowedResultSerializers:String=plain-json,xml,text"
     },
     immediate=true)
public class UpdateByRule extends Command {

    private Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator", this.getClass());
    // Must equal the name property in the component annotation, since the biz policy looks the
    // command up by this constant.
    public static final String COMMAND_NAME = "updateScheduleEntriesByRule";

    public UpdateByRule() { }

    /**
     * Method is activated if bundle component is instantiated.
     */
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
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
    public Class<?> getReturnType() {
         return Void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        // The cast relies on the framework building the bean from the class named in
        // getCommandBeanClassName; the rule ID can be null if the bean never had it set.
        UpdateByRuleBean bean = (UpdateByRuleBean)commandBean;
        IThingID ruleID = bean.getRuleID();

        updateByRule(context, ruleID);
        return null;
    }

    protected void checkAccess(IContext context, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
        ITraits traits = context.getTraits();
        // The check runs only when the caller's traits report hasAccess. It tests create rights on
        // the schedule xtype for the current user, using the mechanics fetched for the rule.
        if (traits.hasAccess()) {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext dc = mm.getDefaultContext();
            IThingID scheduleXtypeId = dc.getThingIDService().createThingID("xtype", dc.getXTypeService().getXTypeID("schedule"));
            basicMechanics.checkCreate(scheduleXtypeId, context.getUserID());
        }
    }

    /**
     *  Checks access and updates the schedule entries of the given rule.
     */
    public void updateByRule(IContext context, IThingID ruleID) throws BizException {
        try {
            // Mechanics are chosen by the rule's ID rather than by a fixed type name, so their
            // checkCreate runs on that rule's storage.
            IBasicMechanics basicMechanics = (IBasicMechanics)getMechanics(ruleID);

            // The access check comes first, so a caller who is refused never reaches the
            // orchestrator.
            checkAccess(context, basicMechanics);
            execute(ruleID);

        } catch (PortalException e) {
            // Unlike the recalculate command, the error carries the rule ID rather than the
            // underlying message, so the cause shows only in the wrapped exception's absence.
            throw new BizException(Task_orchestratorDescriptorResources.class, "POP.012.0001.wm_task_orchestrator", new Object[]{ruleID});
        }
    }

    protected void execute(IThingID ruleID) throws PortalException {
        ITaskSystem provider = PortalSystem.getComponentProvider(ITaskSystem.class);
        ITaskOrchestratorServices teoChangeReceiver = null;
        // Both the task system and its "taskorchestrator" component may be absent; then the update
        // is skipped and teoChangeReceiver stays null.
        if(provider != null) {
            IComponent component = provider.getComponent("taskorchestrator");
            if(component != null) {
                teoChangeReceiver = (ITaskOrchestratorServices)component;
                teoChangeReceiver.updateByRule(ruleID);
            }
        }
        // A missing component is logged as a warning instead of failing, so callers see the
        // command succeed with nothing updated.
        if (teoChangeReceiver == null) {
            logger.warn("Could not find service component taskorchestrator");
        }
    }

    @Override
    protected String getCommandBeanClassName() {
        // The framework uses this name to create the bean that handle casts to UpdateByRuleBean.
        return UpdateByRuleBean.class.getName();
    }

    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        return false;
    }
}
