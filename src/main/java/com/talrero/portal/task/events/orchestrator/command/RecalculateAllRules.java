/*
 * Runs a command that asks the task orchestrator component to recompute schedule entries for every
 * rule, reached either through the command framework's handle or directly via recalculateAllRules.
 * The call first gets the "schedule" mechanics and checks that the caller may create schedules,
 * then looks the orchestrator up through the task system. A PortalException raised along the way
 * is turned into a BizException that carries the original message. A missing task system or
 * orchestrator component is only logged, so the command returns normally without doing anything.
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
           "name:String=UpdateScheduleEntriesForAllRules",
           "category:String=taskOrchestrator",
           "securityRealm:String=securityrealm.command.directory",
           "axsrft:Boolean=true",
           "allowedResultSerializers:String=plain-json,xml,text"
     },
     immediate=true)
public class RecalculateAllRules extends Command {

    private Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator", getClass());
    
    // Must equal the name property in the component annotation, because the biz policy fetches
    // this command from the command manager by this constant.
    public static final String COMMAND_NAME = "UpdateScheduleEntriesForAllRules";

    public RecalculateAllRules() {}
    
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
        // The command returns no value, so handle always returns null.
        return Void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        // The command bean is not read, since this command has no parameters.
        recalculateAllRules(context);
        return null;
    }

    public void recalculateAllRules(IContext context) throws BizException {
        try {
            IBasicMechanics scheduleMechanics = (IBasicMechanics)getMechanics("schedule");

            // The access check runs before execute, so a denied caller fails before any rule is
            // recalculated.
            checkAccess(context, scheduleMechanics);

            execute();

        } catch (PortalException e) {
            // The failure message from the PortalException is passed as the argument for the
            // resource key.
            throw new BizException(Task_orchestratorDescriptorResources.class, "POP.012.0002.wm_task_orchestrator", new Object[]{e.getMessage()});
        }
    }

    protected void checkAccess(IContext context, IBasicMechanics scheduleMechanics) throws PortalException, PortalAccessException {
        ITraits traits = context.getTraits();
        // The create check on the schedule xtype runs only when the caller's traits report
        // hasAccess; otherwise this method does nothing.
        if (traits.hasAccess()) {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext dc = mm.getDefaultContext();
            // Builds the thing ID of the schedule xtype in the default meta context, so
            // checkCreate tests whether this user may create schedules.
            IThingID scheduleXtypeId = dc.getThingIDService().createThingID("xtype", dc.getXTypeService().getXTypeID("schedule"));
            scheduleMechanics.checkCreate(scheduleXtypeId, context.getUserID());
        }
    }

    protected void execute() throws PortalException {
        ITaskSystem provider = PortalSystem.getComponentProvider(ITaskSystem.class);
        ITaskOrchestratorServices teoChangeReceiver = null;
        // Each lookup may return null, and then teoChangeReceiver stays null and no recalculation
        // happens.
        if(provider != null) {
            IComponent component = provider.getComponent("taskorchestrator");
            if(component != null) {
                teoChangeReceiver = (ITaskOrchestratorServices)component;
                teoChangeReceiver.recalculateAllRules();
            }
        }
        // Reached when either the task system or its "taskorchestrator" component is missing; the
        // command still completes without error.
        if (teoChangeReceiver == null) {
            logger.warn("Could not find service component taskorchestrator");
        }
    }

    @Override
    protected String getCommandBeanClassName() {
        // No command bean
        return null;
    }

    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        // Also excluded from the service's own web service flag, though the biz policy adds it to
        // its web service command list.
        return false;
    }
}
