/*
 * Removes a reference from a container thing to another thing, registered as an OSGi command named
 * deleteReference. handle unpacks a DeleteReferenceBean and calls the public deleteReference. That
 * method requires both URIs to be thing IDs, then runs four protected steps in order: an access
 * check, a workflow gate, removal through the container's storage mechanics, and event firing.
 * Each step is protected so a subclass can replace it, and a PortalException from any step is
 * rethrown as a BizException tagged with the command name.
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
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The properties place the command in the restricted security realm with axsrft set to true, and
 * its name equals DELETEREFERENCE_COMMAND.
 */
@Component(
		service = ICommand.class,
		property = {"name:String=deleteReference", "category:String=basic", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"},
		immediate = true
		)
public class DeleteReference extends Command {
	public static final String DELETEREFERENCE_COMMAND = "deleteReference";
	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException 
	{ 
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() { 
		super.deactivate();
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return DeleteReferenceBean.class.getName();
	}
	
	@Override
	public Class<?> getReturnType() {
		// The return type is void.class because handle returns null in every case.
		return void.class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		DeleteReferenceBean bean = (DeleteReferenceBean)commandBean;
		deleteReference(context, bean.getResourceURI(), bean.getReferencedURI());
		return null;
	}
	
	public void deleteReference(IContext context, IURI containerURI, IURI referencedURI) throws BizException
	{
		// A null URI also fails instanceof, so null input raises the same BizException as a wrong
		// type, with message key POP.002.0046 and the offending URI as its argument.
		if (!(containerURI instanceof IThingID)) {
			throw new BizException(BizPolicy.class,
					"POP.002.0046", new Object[] {containerURI}, DELETEREFERENCE_COMMAND);
		}
		
		if (!(referencedURI instanceof IThingID)) {
			throw new BizException(BizPolicy.class,
					"POP.002.0046", new Object[] {referencedURI}, DELETEREFERENCE_COMMAND);
		}
		
		IThingID containerID = (IThingID)containerURI;
		IThingID referencedID = (IThingID)referencedURI;
		try {
			// Mechanics are looked up for the container ID, and the cast assumes they implement
			// IContainerMechanics; the same instance is passed to every later step.
			IContainerMechanics containerMechanics = 
					(IContainerMechanics)getMechanics(containerID);

			checkAccess(context, containerID, referencedID, containerMechanics);
			// A false result ends the command without removing anything or firing events; the base
			// checkWorkflow returns true.
			if (!checkWorkflow(context, containerID, referencedID, containerMechanics)) {
				return;
			}
			deleteReference(context, containerID, referencedID, containerMechanics);
			fireEvents(context, containerID, referencedID, containerMechanics);
		} catch (PortalException pe) {
			throw new BizException(pe, DELETEREFERENCE_COMMAND);
		}
	}
	
	protected void checkAccess(IContext context, 
			IThingID containerID, IThingID referencedID, IContainerMechanics containerMechanics) throws PortalException, PortalAccessException {
		
		// The access check runs only when the context's traits enable it. checkRemoveReference is
		// given the referenced thing's type ID rather than its full ID, and because it returns
		// nothing, only a thrown exception can stop the removal.
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			containerMechanics.checkRemoveReference(containerID, context.getUserID(), referencedID.getXTypeID());
		}
	}
	
	protected boolean checkWorkflow(IContext context, IThingID containerID,
			IThingID referencedID, IContainerMechanics containerMechanics) throws PortalException {
		
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow()) {
		}
		return true;
	}
	
	protected void deleteReference(IContext context, 
			IThingID containerID, IThingID referencedID, IContainerMechanics containerMechanics) throws PortalException {
		
		containerMechanics.removeReferenceToChild(containerID, referencedID);
	}

	protected void fireEvents(IContext context, 
			IThingID containerID, IThingID referencedID, IContainerMechanics containerMechanics) throws PortalException {
		
		ITraits traits = context.getTraits();
		// Events fire only after the removal returned normally, because fireEvents follows
		// deleteReference inside the same try block.
		if (traits.hasEvents()) {
			// 512 = success status
			containerMechanics.fireRemoveReferenceEvent(containerID, context.getUserID(), 512, referencedID);
		}
	}
	
}
