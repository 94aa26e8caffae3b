/*
 * Registers the createAppCriteriaFolder command, which creates a criteria folder through the
 * subscribable mechanics and returns its new ID. handle reads the folder name, layout and
 * description from a CreateAppCriteriaFolderBean and passes them to creatAppCriteriaFolder. That
 * method looks up the mechanics and passes through the checkAccess and checkWorkflow hooks. It
 * then creates the folder in the private executeCommand and hands the new ID to the fireEvents
 * hook before returning it. A PortalException from any step is rethrown as a BizException carrying
 * the command name.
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
	property = { "name:String=createAppCriteriaFolder",
		"category:String=subscription",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" },
	immediate = true
)
public class CreateAppCriteriaFolderCommand
    extends Command
{
    public static final String COMMAND_NAME = "createAppCriteriaFolder";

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
        return CreateAppCriteriaFolderBean.class.getName();

    }

    @Override
    public Class<?> getReturnType()
    {
        // Matches the IThingID of the new folder that handle returns, or null when the workflow
        // hook stops the command.
        return IThingID.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
        throws BizException
    {
        CreateAppCriteriaFolderBean cmdBean = (CreateAppCriteriaFolderBean)commandBean;
        return creatAppCriteriaFolder(context, cmdBean.geFolderName(), cmdBean.getLayout(), cmdBean.getDescription());
    }

    public IThingID creatAppCriteriaFolder(IContext context, String folderName, String layout, String description)
        throws BizException
    {
        try
        {
            // The mechanics are fetched under the key "subscribable" and shared by every step
            // below.
            ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics)getMechanics("subscribable");
            checkAccess(context, subscriptionMechanics);
            // When checkWorkflow answers false, for example in an override, the caller gets null
            // in place of a folder ID and no folder is created.
            if(!checkWorkflow(context, subscriptionMechanics))
                return null;
            // The new ID comes straight from the mechanics and is then given to fireEvents, so any
            // event refers to the folder just created.
            IThingID newCritID = executeCommand(folderName, layout, description, subscriptionMechanics);
            fireEvents(context, newCritID, subscriptionMechanics);
            return newCritID;
        }
        catch(PortalException e)
        {
            throw new BizException(e, "createAppCriteriaFolder");
        }
    }

    protected void checkAccess(IContext context, ISubscribableMechanics subscriptionMechanics)
        throws PortalException, PortalAccessException
    {
        ITraits traits = context.getTraits();
        if(traits.hasAccess());
    }

    protected boolean checkWorkflow(IContext context, ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        ITraits traits = context.getTraits();
        if(traits.hasWorkflow());
        return true;
    }

    private IThingID executeCommand(String folderName, String layout, String description,
                                    ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        // The three strings are passed through untouched, so null or empty values reach the
        // mechanics as they are.
        return subscriptionMechanics.createAppCriteriaFolder(folderName, layout, description);
    }

    protected void fireEvents(IContext context, IThingID criteriaFolderID,
                              ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        ITraits traits = context.getTraits();
        if(traits.hasEvents());
    }
}
