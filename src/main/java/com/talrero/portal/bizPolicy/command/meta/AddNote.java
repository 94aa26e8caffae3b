/*
 * Registers the addNote command, which attaches a text note to a resource on behalf of the current
 * user; its axsrft property is true. createBean builds an AddNoteBean from the request properties,
 * and handle passes the bean's resource ID and note to addNote. addNote resolves the storage
 * mechanics for the resource, then runs checkAccess, initiateWorkflow and execute in that order.
 * It reports the outcome through one of three event methods (denied, failed or success). Each
 * fires only when the context traits enable events, and each passes a different code to
 * fireAddNoteEvent.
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

@Component(service={ICommand.class}, 
	property={"name:String=addNote", "category:String=basic", 
		"securityRealm:String=securityrealm.command.restricted", 
		"axsrft:Boolean=true"}, 
	immediate=true)
public class AddNote extends Command {
	// Used as the tag on every BizException this command throws.
	public static final String COMMAND_NAME = "addNote";
	
    /**
     * Activation method
     * @param config Includes component properties (login configuration, etc)
     * @exception InitializationException Initialization failure
     */
	@Override
	@Activate
    protected void activate(Map<String,Object> config) throws InitializationException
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
    protected String getCommandBeanClassName() {
    	// createBean casts the result of super.createBean to AddNoteBean, so this name and that
    	// cast must stay in step.
    	return AddNoteBean.class.getName();
    }
    
    @Override
    public ICommandBean createBean(IContext context, Map<String,?> properties) throws BizException 
    {
        AddNoteBean bean = (AddNoteBean)super.createBean(context, properties);
        bean.setProperties(properties);
        return bean;
    }

    @Override
    public Class<?> getReturnType()
    {
        return (void.class);
    }
    
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        AddNoteBean bean = (AddNoteBean)commandBean;
        // The resource ID and note come only from the bean; null is returned to match the void
        // return type.
        addNote(context, bean.getResourceURI(), bean.getNote());
        return null;
    }
    
    /**
     * <code>addNote</code><p>Add note to resource.
     * 
     * @param context ImplementationContext
     * @param resourceId Resource identifier
     * @param note Text of the note
     * @exception BizException Anything goes wrong
     */
    public void addNote(IContext context, IThingID resourceId, String note) throws BizException
    {
        // Declared outside both try blocks so the catch handlers below can hand the mechanics to
        // the event methods.
        IBasicMechanics mechanics = null;
        
        try {
        	mechanics = (IBasicMechanics)getMechanics(resourceId);
        }
        catch (PortalException pe) {
        	 // A lookup failure is thrown at once, before any event, because there are no
        	 // mechanics to fire events on.
        	 throw new BizException(pe, COMMAND_NAME);
        }
        
        try {
            checkAccess(context, resourceId, mechanics);
            // A true result ends the method early, with no note written and no success event; the
            // version here always returns false, so execution continues.
            if (initiateWorkflow(context, resourceId, mechanics))
                return;
            
            execute(context, resourceId, note, mechanics);
        }
        catch (PortalAccessException pae) {
            fireDeniedEvent(context, resourceId, mechanics);
            throw new BizException(pae, COMMAND_NAME);
        }
        catch (Exception e) {
            // Any other failure, including a PortalException from execute, fires the failed event;
            // if firing that event throws, its BizException replaces the original error.
            fireFailedEvent(context, resourceId, mechanics);
            throw new BizException(e, COMMAND_NAME);
        }
        
        // Reached only when nothing threw and workflow did not take over; if this event fails, a
        // BizException is thrown even though the note is already stored.
        fireSuccessEvent(context, resourceId, mechanics);
    }
    
    /**
     * <code>initiateWorkflow</code>  Initiate workflow for AddNote operation.
     * 
     * @exception PortalException
     */
	protected boolean initiateWorkflow(IContext context, IThingID thingId, 
			IBasicMechanics mechanics) throws PortalException {
	    
	    if (context.getTraits().hasWorkflow()) {
	    }
        return (false);
	}

    /**
     * <code>execute</code>  Execute the AddNote operation without workflow.
     * @exception PortalException
     */
    protected void execute(IContext context, IThingID thingId, String note, 
    		IBasicMechanics mechanics) throws PortalException {
        // The note is stored under the current user's ID taken from the context.
        mechanics.addNote(thingId, context.getUserID(), note);
    }
	
    /**
     * <code>fireSuccessEvent</code><p>Fire an event if enabled.
     * 
     * @exception BizException
     */
    protected void fireSuccessEvent(IContext context, IThingID thingId, 
    		IBasicMechanics mechanics) throws BizException {
        if (context.getTraits().hasEvents()) {
            try {
                // Success passes code 512, failure 1280 and denial 1024, so listeners can tell the
                // three outcomes apart.
                mechanics.fireAddNoteEvent(thingId,  
                    context.getUserID(), 512);
            } catch (PortalException pe) {
            	 throw new BizException(pe, COMMAND_NAME);
            }
        }
    }

    /**
     * <code>fireFailedEvent</code><p>Fire an event if enabled.
     * 
     * @param context ImplementationContext
     * @exception BizException
     */
    protected void fireFailedEvent(IContext context, IThingID thingId,
            IBasicMechanics mechanics) throws BizException {
        if (context.getTraits().hasEvents()) {
            try {
                mechanics.fireAddNoteEvent(thingId,  
                    context.getUserID(), 1280);
            } catch (PortalException pe) {
                throw new BizException(pe, COMMAND_NAME);
            }
        }
    }

    /**
     * <code>fireDeniedEvent</code><p>Fire an event if enabled.
     * 
     * @param context ImplementationContext
     * @exception BizException
     */
    protected void fireDeniedEvent(IContext context, IThingID thingId,
            IBasicMechanics mechanics) throws BizException {
        if (context.getTraits().hasEvents()) {
            try {
                mechanics.fireAddNoteEvent(thingId,  
                    context.getUserID(), 1024);
            } catch (PortalException pe) {
                throw new BizException(pe, COMMAND_NAME);
            }
        }
    }
    
	protected void checkAccess(IContext context, IThingID thingID, 
			IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		// With access traits off, no check runs and execution proceeds for any user.
		if (traits.hasAccess())
			basicMechanics.checkAddNote(thingID, context.getUserID());
	}
	
	protected boolean checkWorkflow(IContext context, IThingID thingID,
			IBasicMechanics basicMechanics)	throws PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow()) {
		}
		return (true);
	}
}
