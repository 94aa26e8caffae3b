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
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the "setOwner" command in the restricted security realm. The component is created
 * immediately so the command is available as soon as the bundle starts.
 */
@Component(
		name = "com.talrero.portal.bizPolicy.command.meta.SetOwner",
	          service = { ICommand.class },
		immediate = true,
		property = {
			"name:String=setOwner", 
			"category:String=basic",
			"securityRealm:String=securityrealm.command.restricted",
			"axsrft:Boolean=true"
	}
) 

public class SetOwner extends Command {

	/** Command name. */
	public static final String SETOWNER_COMMAND = "setOwner";
	
	/**
	 *  This activate is invoked by declarative services.
	 */
	@Override
    @Activate
	protected void activate(Map<String,Object> config) throws InitializationException{
	    // Lets the base Command read its configuration before the command is used.
	    super.activate(config);
	}

	/**
	 *  This deact is invoked by declarative services.
	 */
	@Override
    @Deactivate
	protected void deactivate(){
	    super.deactivate();
	}
	
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	protected String getCommandBeanClassName() {
		// The framework builds a SetOwnerBean by this class name, so handle can always cast its
		// bean to SetOwnerBean.
		return SetOwnerBean.class.getName();
	}
	
	
	/**
	 * {@inheritDoc}
	 */	
	@Override
	public Class<?> getReturnType() {
		// The command produces no result; handle always returns null.
		return Void.TYPE;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// The cast holds only when the bean came from getCommandBeanClassName.
		SetOwnerBean bean = (SetOwnerBean)commandBean;
		// The owner ID is passed as an IURI; setOwner rejects it unless it is an IThingID.
		setOwner(context, bean.getResourceURI(), bean.getOwnerID());
		return null;
	}


	/**
	 * Sets the owner of a Thing.
	 * 
	 * @param context
	 * @param thingID			a Thing ID which must be an IThingID
	 * @param ownerID			a User's ID which must be an IThingID
	 */
	public void setOwner(IContext context, IURI thingID, IURI ownerID) throws BizException {
		// The instanceof test already fails for null; either way the same error code is raised,
		// with the bad ID as its argument.
		if ( thingID == null || !(thingID instanceof IThingID) ) {
			throw new BizException(BizPolicy.class, "POP.002.0046", new Object[] { thingID }, "setOwner");
		}
		// The owner is checked the same way as the thing, so a plain IURI that is not a thing ID
		// is refused before any storage work.
		if ( ownerID == null || !(ownerID instanceof IThingID) ) {
			throw new BizException(BizPolicy.class, "POP.002.0046", new Object[] { ownerID }, "setOwner");
		}
		IThingID tid = (IThingID)thingID;
		IThingID ownerURI = (IThingID)ownerID;
		try {
			// Mechanics are looked up for the thing being changed, not for the owner.
			IBasicMechanics basicMechanics = (IBasicMechanics)getMechanics(thingID);
			// Access is checked before anything is read or written. A denial raises an exception
			// out of the mechanics, and it is wrapped below as a BizException.
			checkAccess(context, tid, basicMechanics);
			// checkWorkflow always returns true here, so this early return only matters for
			// subclasses that override it.
			if ( !checkWorkflow(context, tid, basicMechanics) ) {
				return;
			}
			// The old owner must be read before the update, because it cannot be recovered once
			// setOwner has run. It is passed on to the event.
			IThingID oldOwnerID = tid.getThing().getOwnerID();
			setOwner(context, tid, ownerURI, basicMechanics);
			// Events are fired only after the owner has been stored, so an exception during the
			// update leaves no event behind.
			fireEvents(context, tid, ownerURI, oldOwnerID, basicMechanics);
		} catch (PortalException exp) {
			// Every PortalException, including access denial, reaches the caller as a BizException
			// tagged with the command name.
			throw new BizException(exp, "setOwner");
		}
	}


	/**
	 * Performs an access check to determine whether a user can perform the operation.
	 * 
	 * @param context
	 * @param thingID
	 * @param basicMechanics
	 * @exception PortalException
	 * @exception PortalAccessException
	 */
	protected void checkAccess(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
		// When the context has no access trait, no permission check is made at all.
		ITraits traits = context.getTraits();
		if ( traits.hasAccess() ) {
			basicMechanics.canSetOwner(thingID, context.getUserID());
		}
	}


	/**
	 * Checks workflow restrictions.
	 * 
	 * @param context
	 * @param thingID
	 * @param basicMechanics
	 * @return		true if ok to continue
	 * @exception PortalException
	 */
	protected boolean checkWorkflow(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException {
		// The workflow trait is read but nothing is done with it; the method always allows the
		// operation to go on.
		ITraits traits = context.getTraits();
		if ( traits.hasWorkflow() ) {
			// not implemented
		}
		return true;
	}


	/**
	 * Sets the owner of a Thing.
	 * 
	 * @param context
	 * @param thingID
	 * @param ownerID		a User's ID
	 * @param basicMechanics
	 */
	protected void setOwner(IContext context, IThingID thingID, IThingID ownerID, IBasicMechanics basicMechanics) throws PortalException {
		// set the owner
		basicMechanics.setOwner(thingID, ownerID);
	}


	/**
	 * Fires an event.
	 * 
	 * @param context
	 * @param thingID			the context Thing's ID
	 * @param ownerID			a User's ID the user
	 * @param oldOwnerID		a Thing's previous owner ID
	 * @param basicMechanics
	 */
	protected void fireEvents(IContext context, IThingID thingID, IThingID ownerID, IThingID oldOwnerID, IBasicMechanics basicMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		if ( traits.hasEvents() ) {
			// Status 512 is the code used for a successful change. The event is fired only when
			// the context has the events trait.
			basicMechanics.fireSetOwnerEvent(thingID, context.getUserID(), 512, ownerID, oldOwnerID);
		}
	}
}
