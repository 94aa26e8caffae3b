package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * This class/command performs operations needed to check out
 * asset from the repository. Given the resource identifier as input parameter,
 * the synchronous execution of this command should retrieve thing from repository,
 * and then check it out.
 */
public class CheckOutCommand extends Command
{
    /**
     * Const: check out command name.
     */
    public static final String CHECKOUT_COMMAND = "checkOut";

    /**
     * Constructor.
     */
    public CheckOutCommand()
    {
    }

    /**
     * Gets name of the command bean class for the command.
     * 
     * @return name of the command bean class for the command  
     * 					@see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return CheckOutCommandBean.class.getName();
    }

    /**
     * Gets the return type of the command.
     * 
     * @return the class object of the value returned by the command.
     * 					@see com.talrero.portal.bizPolicy.command.impl.Command#getReturnType()
     */
    @Override
    public Class<?> getReturnType()
    {
        return Void.TYPE;
    }

    /**
     * Handles command invocation.
     * 
     * @param context transfer object
     * @param commandBean Command bean
     * @return result of invocation
     * @throws BizException  if error occurs.
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        CheckOutCommandBean checkoutCommandBean = (CheckOutCommandBean)commandBean;

        checkOut(context,checkoutCommandBean.getResourceURI());
        
        return null;
    }

    /**
     * "checkOut" command implementation.
     * 
     * @param context the context object
     * @param uri the URI of the IThingID
     * @throws BizException if UnexpectedException occurs during processing
     */
    public void checkOut(IContext context, IURI uri) throws BizException
    {
        // This reuses the same error code as check-in for a URI that is not a thing ID, including
        // null.
        if (!(uri instanceof IThingID))
        {
            throw new BizException(BizPolicy.class, "POP.002.0079", new Object[] {uri}, CHECKOUT_COMMAND);
        }
        
        IThingID itemId = (IThingID)uri;

        try {
            IBasicMechanics basicMechanics =(IBasicMechanics)getMechanics(itemId);
            
            if (!(basicMechanics instanceof IVersionableMechanics))
            {
                throw new BizException(BizPolicy.class, "POP.002.0078", new Object[] {itemId}, CHECKOUT_COMMAND);
            }

            IVersionableMechanics vm = (IVersionableMechanics)basicMechanics;

            // Access is checked before the workflow and before the check-out, so a refused user
            // changes nothing.
            checkAccess(context, itemId, vm);
            
            // The event is fired only after a check-out that succeeded. A workflow refusal returns
            // quietly.
            if (checkWorkflow(context, itemId, vm)) {
                checkOut(context, itemId, vm);
                fireEvents(context, itemId, vm);
            } else
                return;
        }
        catch (PortalException e)
        {
            throw new BizException(e, CHECKOUT_COMMAND);
        }
    }

    protected void checkAccess(IContext context, IThingID itemId, IVersionableMechanics versionableMechanics) throws PortalException, PortalAccessException 
    {
        ITraits traits = context.getTraits();
        // When the traits disable access checks, any user may check out.
        if (traits.hasAccess())
            versionableMechanics.checkCheckOut(itemId, context.getUserID());
    }
    
    protected boolean checkWorkflow(IContext context, IThingID itemId, IVersionableMechanics versionableMechanics) throws PortalException
    {
        ITraits traits = context.getTraits();
        // This always returns true, so the workflow never blocks a check-out here.
        if (traits.hasWorkflow()) {
        }
        
        return true;
    }
    
    protected void checkOut(IContext context, IThingID itemId, IVersionableMechanics versionableMechanics) throws PortalException
    {
        versionableMechanics.checkOut(itemId, context.getUserID());
    }    

    protected void fireEvents(IContext context, IThingID thingID, IVersionableMechanics versionableMechanics) throws PortalException
    {
        ITraits traits = context.getTraits();
        // The event is sent only when the traits enable events. The flag 512 is passed through as
        // given.
        if (traits.hasEvents())
            versionableMechanics.fireCheckOutEvent(thingID, context.getUserID(), 512);
    }    
}
