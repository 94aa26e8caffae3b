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
 * This class/command performs operations needed to add existing asset/thing 
 * to the versioning system. Given the resource identifier as input parameter,
 * the synchronous execution of this command should retrieve thing from repository,
 * add it to the versioning system and then return another thing identifier.
 */
public class AddToVersionCommand extends Command
{
    /**
     * Const: add to version command name.
     */
    public static final String ADDTOVERSION_COMMAND = "addToVersion";


    /**
     * Constructor.
     */
    public AddToVersionCommand()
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
        return AddToVersionCommandBean.class.getName();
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
        return IThingID.class;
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
        AddToVersionCommandBean addtoversionCommandBean = (AddToVersionCommandBean)commandBean;
        return addToVersionCommand(context, addtoversionCommandBean.getResourceURI());
    }

    /**
     * "addToVersion" command implementation.
     * 
     * @param context the context object
     * @param uri the URI of the IThingID
     * 
     * @return the new IThingID
     * @throws BizException if UnexpectedException occurs during processing
     */
    public IThingID addToVersionCommand(IContext context, IURI uri) throws BizException
    {
        // Only thing IDs can be versioned. Any other URI, including null, is rejected before the
        // mechanics are looked up.
        if (!(uri instanceof IThingID))
        {
            throw new BizException(BizPolicy.class, "POP.002.0077", new Object[] {uri}, ADDTOVERSION_COMMAND);
        }
        
        IThingID thingID = (IThingID)uri;
        
        try 
        {
            IBasicMechanics basicMechanics = (IBasicMechanics)getMechanics(thingID);

            // The thing's storage mechanics must support versioning, or the command fails.
            if (!(basicMechanics instanceof IVersionableMechanics))
            {
                throw new BizException(BizPolicy.class, "POP.002.0078", new Object[] {thingID}, ADDTOVERSION_COMMAND);
            }

            IVersionableMechanics versionableMechanics = (IVersionableMechanics)basicMechanics;
            
            // The access check runs before the workflow check, so a caller without rights fails
            // even when the workflow would allow the operation.
            checkAccess(context, thingID, versionableMechanics);
            
            // The events fire only after addToVersioning returns, so a failed add fires none. A
            // workflow refusal returns null instead of an ID.
            if (checkWorkflow(context, thingID, basicMechanics))
            {
                IThingID returnId = addToVersionCommand(context, thingID, versionableMechanics);
                fireEvents(context, thingID, versionableMechanics);
                return returnId;
            }
            else
                return null;
        }
        catch (PortalException e)
        {
            // PortalException, including the PortalAccessException thrown by checkAccess, reaches
            // the caller wrapped as a BizException.
            throw new BizException(e, ADDTOVERSION_COMMAND);
        }
    }
    
    protected void checkAccess(IContext context, IThingID itemId, IVersionableMechanics versionableMechanics) throws PortalException, PortalAccessException 
    {
        ITraits traits = context.getTraits();
        // When the context's traits turn off access checking, the operation proceeds without
        // checking the user's rights.
        if (traits.hasAccess())
            versionableMechanics.checkAddToVersioning(itemId, context.getUserID());
    }
    
    protected boolean checkWorkflow(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException
    {
        ITraits traits = context.getTraits();
        // This always returns true, whatever the workflow trait says, so the versioning step is
        // never skipped here.
        if (traits.hasWorkflow()) {
        }
        
        return true;
    }
    
    protected IThingID addToVersionCommand(IContext context, IThingID thingID,IVersionableMechanics versionableMechanics) throws PortalException
    {
        return versionableMechanics.addToVersioning(thingID, context.getUserID());
    }    
    
    protected void fireEvents(IContext context, IThingID thingID, IVersionableMechanics versionableMechanics) throws PortalException
    {
        ITraits traits = context.getTraits();
        // The event is only fired when the traits enable events. The 512 flag is passed through to
        // the mechanics unchanged.
        if (traits.hasEvents())
            versionableMechanics.fireAddToVersioningEvent(thingID, context.getUserID(), 512);
    }    

}
