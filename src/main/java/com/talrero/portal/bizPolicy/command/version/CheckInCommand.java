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

import java.util.Map;

/**
 * This class/command performs operations needed to check in
 * asset to the repository. Given the resource identifier as input parameter,
 * the synchronous execution of this command should retrieve thing from repository,
 * and then check it in.
 */
public class CheckInCommand extends Command
{
    /**
     * Const: check in command name.
     */
    public static final String CHECKIN_COMMAND = "checkIn";

    /**
     * Constructor.
     */
    public CheckInCommand()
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
        return CheckInCommandBean.class.getName();
    }

    /**
     * Creates command bean using command properties.
     * 
     * @param context the context object
     * @param properties command properties
     * @return created command bean
     * @throws BizException if creation fails
     * 					@see com.talrero.portal.bizPolicy.command.impl.Command#createBean(IContext, Map)
     */
    @Override
    public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException
    {
        CheckInCommandBean commandBean = (CheckInCommandBean)super.createBean(context, properties);
        return commandBean;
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
        CheckInCommandBean checkinCommandBean = (CheckInCommandBean)commandBean;

        //use the encoding that is set on custom encoding if not null
        String encoding = checkinCommandBean.getCustomFileEncoding();

        // A custom encoding takes precedence. The ordinary file encoding is used only when the
        // custom one is null, and the result may still be null.
        if (encoding == null)
            encoding = checkinCommandBean.getFileEncoding();

        checkIn(context,checkinCommandBean.getResourceURI(), checkinCommandBean.getDataToBeCheckedIn(),
                checkinCommandBean.getVersionComment(), encoding);

        return null;
    }

    /**
     * "checkIn" command implementation.
     * 
     * @param context the context object
     * @param uri the URI of the IThingID
     * @param dataToBeCheckedIn the data to be checked in
     * @param sComment the comment parameter
     * @param encoding the file encoding
     * @throws BizException if UnexpectedException occurs during processing
     */
    public void checkIn(IContext context, IURI uri, Object dataToBeCheckedIn, String sComment, String encoding) throws BizException
    {
        // The URI must be a thing ID, including for null. This error code is the same one
        // CheckOutCommand uses.
        if (!(uri instanceof IThingID))
        {
            throw new BizException(BizPolicy.class, "POP.002.0079", new Object[] {uri}, CHECKIN_COMMAND);
        }
        
        IThingID itemId = (IThingID)uri;

        try 
        {
            IBasicMechanics basicMechanics = (IBasicMechanics)getMechanics(itemId);
            
            if (!(basicMechanics instanceof IVersionableMechanics))
            {
                throw new BizException(BizPolicy.class, "POP.002.0078", new Object[] {itemId}, CHECKIN_COMMAND);
            }

            IVersionableMechanics vm = (IVersionableMechanics)basicMechanics;
            
            // The access check comes first, so unauthorized callers fail before any data is
            // written.
            checkAccess(context, itemId, vm);
            
            // The check-in event fires only after vm.checkIn returns normally. A workflow refusal
            // skips both steps silently.
            if (checkWorkflow(context, itemId, vm)) {
                checkIn(context, itemId, dataToBeCheckedIn, sComment, encoding, vm);
                fireEvents(context, itemId, vm);
            }
        }
        catch (PortalException e)
        {
            // Access failures and storage errors both surface as a BizException named for this
            // command.
            throw new BizException(e, CHECKIN_COMMAND);
        }
    }

    protected void checkAccess(IContext context, IThingID itemId, IVersionableMechanics versionableMechanics) throws PortalException, PortalAccessException 
    {
        ITraits traits = context.getTraits();
        // When the context's traits disable access checking, the user is not checked.
        if (traits.hasAccess())
            versionableMechanics.checkCheckIn(itemId, context.getUserID());
    }
    
    protected boolean checkWorkflow(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException
    {
        ITraits traits = context.getTraits();
        // This always returns true, so the check-in is never blocked here.
        if (traits.hasWorkflow()) {
        }
        
        return true;
    }
    
    protected void checkIn(IContext context, IThingID itemId, Object dataToBeCheckedIn, String sComment, String encoding, IVersionableMechanics vm) throws PortalException
    {
        vm.checkIn(itemId, context.getUserID(), dataToBeCheckedIn, sComment, encoding);
    }    

    protected void fireEvents(IContext context, IThingID itemId, IVersionableMechanics vm) throws PortalException
    {
        ITraits traits = context.getTraits();
        // The event fires only when the traits enable events. The flag 512 is passed through as
        // given.
        if (traits.hasEvents())
            vm.fireCheckInEvent(itemId, context.getUserID(), 512);
    }    
    
}
