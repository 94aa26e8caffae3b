/*
 * Registers the createAppCriterion command, which adds one criterion to an existing application
 * criteria folder and returns the new criterion's ID. handle copies the six fields of a
 * CreateAppCriterionBean into createAppCriterion. That method looks up the subscribable mechanics
 * and runs the checkAccess and checkWorkflow hooks with the target folder ID. It then creates the
 * criterion through the private executeCommand and passes the new ID to the fireEvents hook.
 * Because the protected hooks receive the folder ID, an override can decide per folder, and any
 * PortalException becomes a BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.subscription.ISubscribableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = ICommand.class,
	property = { "name:String=createAppCriterion",
		"category:String=subscription",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" },
	immediate = true
)
public class CreateAppCriterionCommand
    extends Command
{
    public static final String COMMAND_NAME = "createAppCriterion";

    @Override
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException
    {
		super.activate(config);
    }

    @Override
    @Deactivate
	protected void deactivate()
    {
    	super.deactivate();
    }

    @Override
    protected String getCommandBeanClassName()
    {
        return CreateAppCriterionBean.class.getName();

    }

    @Override
    public Class<?> getReturnType()
    {
        // The declared type matches the new criterion's ID that handle returns, or null when the
        // workflow hook stops creation.
        return IThingID.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
        throws BizException
    {
        CreateAppCriterionBean cmdBean = (CreateAppCriterionBean)commandBean;
        // Arguments follow the bean's field order; operationCode arrives as the bean's int, which
        // is 0 when it was never set.
        return createAppCriterion(context, cmdBean.getCriteriaFolderID(), cmdBean.getCriterionName(), cmdBean.getCriterionInfo(), 
        		cmdBean.getOperationName(), cmdBean.getOperationCode(), cmdBean.getProperty());
    }

    public IThingID createAppCriterion(IContext context, IThingID criteriaFolderID, String criterionName,
            String criterionInfo, String operationName, int operationCode, String property) 
    		throws BizException
    {
        try
        {
            ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics)getMechanics("subscribable");
            checkAccess(context, criteriaFolderID, subscriptionMechanics);
            // A false workflow answer, for example from an override, returns null and leaves the
            // folder unchanged.
            if(!checkWorkflow(context, criteriaFolderID, subscriptionMechanics))
                return null;
            // Creation happens before fireEvents, so the hook receives the new criterion's ID
            // rather than the folder's.
            IThingID newCritID = executeCommand(criteriaFolderID, criterionName, criterionInfo, operationName, operationCode, property, subscriptionMechanics);
            fireEvents(context, newCritID, subscriptionMechanics);
            return newCritID;
        }
        catch(PortalException e)
        {
            // The string matches the component's name property, so a wrapped error points back to
            // this command.
            throw new BizException(e, "createAppCriterion");
        }
    }

    protected void checkAccess(IContext context, IThingID critFolderID, ISubscribableMechanics subscriptionMechanics)
        throws PortalException, PortalAccessException
    {
        ITraits traits = context.getTraits();
        if(traits.hasAccess());
    }

    protected boolean checkWorkflow(IContext context, IThingID critFolderID, ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        ITraits traits = context.getTraits();
        if(traits.hasWorkflow());
        return true;
    }

    private IThingID executeCommand(IThingID criteriaFolderID, String criterionName, String criterionInfo,
                                    String operationName, int operationCode, String property,
                                    ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        // The mechanics method here is createAppCriteria; the ID it returns is exactly what
        // createAppCriterion hands back to the caller.
        return subscriptionMechanics.createAppCriteria(criteriaFolderID, criterionName, criterionInfo, operationName, operationCode,
		    property);
    }

    protected void fireEvents(IContext context, IThingID criterionID, ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        ITraits traits = context.getTraits();
        if(traits.hasEvents());
    }
}
