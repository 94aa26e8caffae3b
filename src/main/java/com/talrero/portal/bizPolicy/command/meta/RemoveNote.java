/*
 * Removes a numbered note from a stored item as a registered command, and reports the outcome
 * through events when the events trait is set. removeNote first resolves the item's mechanics,
 * then checks access, consults the workflow hook, and removes the note. It fires a success, denied
 * or failed remove-note event depending on how those steps end. The three outcomes share one event
 * method and differ only in the integer code passed: 512 for success, 1024 for denied and 1280 for
 * failed.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = {"name:String=removeNote", "category:String=basic", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}, immediate = true)
public class RemoveNote extends Command
{
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    protected String getCommandBeanClassName()
    {
        return RemoveNoteBean.class.getName();
    }

    // Copies the whole property map onto the bean in addition to what the base class sets.
    public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException
    {
        RemoveNoteBean bean = (RemoveNoteBean) super.createBean(context, properties);
        bean.setProperties(properties);

        return bean;
    }

    public Class<?> getReturnType()
    {
        return void.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        RemoveNoteBean bean = (RemoveNoteBean) commandBean;
        removeNote(context, bean.getResourceURI(), bean.getNoteID());
        return null;
    }

    // The mechanics lookup has its own try so that, if it fails, no event is attempted, since
    // there would be no mechanics to fire it through.
    public void removeNote(IContext context, IThingID resourceId, int noteID) throws BizException
    {
        IBasicMechanics mechanics = null;

        try
        {
            mechanics = (IBasicMechanics) getMechanics(resourceId);
        }
        catch (PortalException pe)
        {
            throw new BizException(pe, COMMAND_NAME);
        }
        try
        {
            checkAccess(context, resourceId, mechanics);
            // A true result ends the call early, skipping both the removal and the success event.
            if (initiateWorkflow(context, resourceId, mechanics))
                return;
            execute(context, resourceId, noteID, mechanics);
        }
        catch (PortalAccessException pae)
        {
            fireDeniedEvent(context, resourceId, mechanics);
            throw new BizException(pae, COMMAND_NAME);
        }
        catch (Exception e)
        {
            fireFailedEvent(context, resourceId, mechanics);
            throw new BizException(e, COMMAND_NAME);
        }
        // The success event is fired outside the try, so a failure while firing it propagates
        // directly and never triggers a failed event.
        fireSuccessEvent(context, resourceId, mechanics);
    }

    // Returns false in every case, so removeNote always goes on to execute.
    protected boolean initiateWorkflow(IContext context, IThingID thingId, IBasicMechanics mechanics) throws PortalException
    {
        if (context.getTraits().hasWorkflow())
        {
            ;// TODO: Implement Workflow Case.
        }
        return false;
    }

    // The user ID from the context is passed so the mechanics can attribute the removal.
    protected void execute(IContext context, IThingID thingId, int noteID, IBasicMechanics mechanics) throws PortalException
    {
        mechanics.removeNote(thingId, context.getUserID(), noteID);
    }

    // Fires only when events are enabled, and turns a firing error into a BizException named by
    // COMMAND_NAME.
    protected void fireSuccessEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
            try
            {
                mechanics.fireRemoveNoteEvent(thingId, context.getUserID(), 512);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe, RemoveNote.COMMAND_NAME);
            }
    }

    protected void fireFailedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
            try
            {
                mechanics.fireRemoveNoteEvent(thingId, context.getUserID(), 1280);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe, COMMAND_NAME);
            }
    }

    protected void fireDeniedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
    {
        if (context.getTraits().hasEvents())
            try
            {
                mechanics.fireRemoveNoteEvent(thingId, context.getUserID(), 1024);
            }
            catch (PortalException pe)
            {
                throw new BizException(pe, COMMAND_NAME);
            }
    }

    // The access check runs only with the access trait on. Without it, any user's request reaches
    // execute.
    protected void checkAccess(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException
    {
        ITraits traits = context.getTraits();
        if (traits.hasAccess())
            basicMechanics.checkRemoveNote(thingID, context.getUserID());
    }

    protected boolean checkWorkflow(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException
    {
        ITraits traits = context.getTraits();
        if (traits.hasWorkflow())
        {
            ; // TODO: Workflow Implementation Here, and remove this empty if test.
        }
        return true;
    }

    // Names this command in every BizException it raises.
    public static final String COMMAND_NAME = "removeNote";
}
