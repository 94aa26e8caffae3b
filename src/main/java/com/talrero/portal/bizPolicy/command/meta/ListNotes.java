/*
 * Implements the listNotes command: handle unpacks a ListNotesBean and calls listNotes, which
 * returns the notes of one Thing. listNotes looks up the storage mechanics for the Thing's ID. It
 * then runs checkAccess, initiateWorkflow and execute in that order. On success it fires an event
 * with code 512, on an access denial 1024, and on any other failure 1280. Each of the check, event
 * and workflow steps does nothing unless the context's traits enable it.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The listNotes API returns the IDs and meta-properties of all notes on a Thing.
 * The returned meta-properties of each note ID include all of the metadata
 * information.
 */

@Component(
    service = ICommand.class, 
    property = {
        "name:String=listNotes", 
        "category:String=basic",
        "securityRealm:String=securityrealm.command.restricted",
    }, 
    immediate = true
)
public class ListNotes extends Command
{
    static final public String COMMAND_NAME = "listNotes"; //$NON-NLS-1$

    /**
     * Activates the service by reading and storing properties of the OSGi component.
     * @param config Map containing all properties associated to the component
     * @throws InitializationException
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        super.activate(config);
    }
    
    /**
     * Deactivates the service.
     */
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }    
    
    /**
     * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
     */
    @Override
    protected String getCommandBeanClassName()
    {
        return ListNotesBean.class.getName();
    }

    /**
     * @see com.talrero.portal.bizPolicy.ICommand#getReturnType()
     */
    @Override
    public Class<?> getReturnType()
    {
        return IListView.class;
    }

    /**
     * @see com.talrero.portal.bizPolicy.ICommand#handle(com.talrero.portal.bizPolicy.IContext,
     *      com.talrero.portal.bizPolicy.ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        ListNotesBean bean = (ListNotesBean)commandBean;
        // Only the bean's resource ID is read. The context argument is used, not any context
        // stored on the bean, and a bean of another class fails the cast with a
        // ClassCastException.
        return listNotes(context, bean.getResourceURI());
    }

    /**
     * This method lists all existing notes in an Thing.
     *
     * @param context
     *            the calling context
     * @param resourceId
     *            IThingId of the Thing to navigate
     * @return A list of note metadata
     */
    public IListView<INote> listNotes(IContext context, IThingID resourceId) throws BizException
    {
        IListView<INote> list = null;
        IBasicMechanics mechanics = null;
        try
        {
            // A lookup failure is wrapped and rethrown before the main try block. No denied or
            // failed event is fired then, because there is no mechanics object to fire it through.
            mechanics = (IBasicMechanics)getMechanics(resourceId);
        }
        catch (PortalException pe)
        {
            throw new BizException(pe,COMMAND_NAME);
        }
        try
        {
            checkAccess(context, resourceId, mechanics);
            // initiateWorkflow here always returns false, so the null return is reachable only
            // through a subclass override.
            if (initiateWorkflow(context, resourceId, mechanics))
            {
                return null;
            }
            list = execute(context, resourceId, mechanics);
        }
        catch (PortalAccessException pae)
        {
            // The denied event fires before the wrapped exception is thrown. If firing the event
            // itself fails, its BizException escapes instead of the access exception.
            fireDeniedEvent(context, resourceId, mechanics);
            throw new BizException(pae,COMMAND_NAME);
        }
        catch (Exception e)
        {
            // anything else
            fireFailedEvent(context, resourceId, mechanics);
            // This also catches PortalExceptions from execute and runtime exceptions such as a
            // null mechanics. A PortalAccessException never reaches here, because the earlier
            // catch takes it.
            throw new BizException(e,COMMAND_NAME);
        }
        // This runs outside the try, so a failure while firing the success event is thrown as a
        // BizException and no failed event is fired.
        fireSuccessEvent(context, resourceId, mechanics);
        return list;
    }

    protected void checkAccess(IContext context, IThingID thingId, IBasicMechanics mechanics) throws PortalException
    {
        if (context.getTraits().hasAccess())
        {
            // When the access trait is off, no check is made and any caller gets through.
            // Request-scope attributes go to the mechanics with the user ID.
            mechanics.checkListNotes(thingId, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
        }
    }

    protected boolean initiateWorkflow(IContext context, IThingID thingId, IBasicMechanics mechanics) throws PortalException
    {
        if (context.getTraits().hasWorkflow())
        {
            // TODO: workflow support
        }
        return false;
    }

    protected IListView<INote> execute(IContext context, IThingID thingId, IBasicMechanics mechanics) throws PortalException
    {
        // The caller's user ID is passed on every call, admin session or not.
        return mechanics.listNotes(thingId, context.getUserID());
    }

    protected void fireSuccessEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                // Events fire only when the events trait is enabled. A PortalException from firing
                // is wrapped under this command's name.
                mechanics.fireListNotesEvent(thingId, context.getUserID(), 512);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }

    protected void fireFailedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireListNotesEvent(thingId, context.getUserID(), 1280);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }

    protected void fireDeniedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
        {
            try
            {
                mechanics.fireListNotesEvent(thingId, context.getUserID(), 1024);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe,COMMAND_NAME);
            }
        }
    }
}
