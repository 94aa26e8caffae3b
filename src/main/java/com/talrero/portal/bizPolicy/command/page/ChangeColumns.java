package com.talrero.portal.bizPolicy.command.page;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.ColumnLocation;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the "changeColumns" command in the restricted security realm. It re-arranges a
 * page's columns through the folder mechanics and fires one event for success, failure or denial.
 */
@Deprecated
@Component(service=ICommand.class, 
	property={
		"name:String=changeColumns",
		"category:String=page",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}, immediate=true)
public class ChangeColumns extends Command {
	/**
	 *  Command name
	 */
	public static final String COMMAND_NAME = "changeColumns";


	/**
	 *  Activate - Called by DS when activating component
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}


	/**
	 *  Deactivate - Called by DS when deactivating component 
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}


	/**
	 *  @return is the webServices interface exposed
	 */
	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}


	/**
	 *  @return class name of the command bean
	 */
	@Override
	protected String getCommandBeanClassName() {
		return PageCommandBean.class.getName();
	}


	/**
	 *  Creates a <code>ICommandBean</code> with the specified properties.
	 *  @param context the context
	 *  @param properties the properties to initialize the bean with
	 *  @return a <code>ICommandBean</code>
	 *  @exception BizException if an error occurs
	 */
	@Override
	public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException {		
		// The base bean only takes ordinary properties. Column data is read separately by
		// setSpecialProperties, and any error there is wrapped with this command's name.
		PageCommandBean bean = (PageCommandBean) super.createBean(context, properties);
		try {
			bean.setSpecialProperties(properties);
		} catch (Exception e) {
			throw new BizException(e, COMMAND_NAME);
		}
		return bean;
	}


	/**
	 *  @return Class type of handle's return type
	 */
	@Override
	public Class<?> getReturnType() {
		// handle always returns null, so callers see a void result.
		return void.class;
	}


	/**
	 *  Re-arranges the columns in the resource.
	 *  @param context the context
	 *  @param commandBean the command bean
	 *  @exception BizException if an error occurs
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) 
			throws BizException {
		PageCommandBean bean = (PageCommandBean) commandBean;
		changeColumns(context, bean.getResourceURI(), bean.getColumns());
		return null;
	}


	/**
	 *  Re-arranges the columns in the resource.
	 *  @param context the context
	 *  @param resourceId the id of the resource
	 *  @param columns the columns locations
	 *  @exception BizException if an error occurs
	 */
	public void changeColumns(IContext context, IThingID resourceId, ColumnLocation[][] columns) 
			throws BizException {
		IFolderMechanics mechanics = null;
		try {
			// Any failure to resolve the mechanics is thrown before the event block, so no denied
			// or failed event fires for it.
			mechanics = (IFolderMechanics) getMechanics(resourceId);
		} catch (PortalException pe) {
			throw new BizException(pe, COMMAND_NAME);
		}
		try {
			// Order matters: access is checked first, a started workflow ends the call early, and
			// only then are the columns changed.
			checkAccess(context, resourceId, columns, mechanics);
			if (initiateWorkflow(context, resourceId, columns, mechanics)) {
				// A started workflow returns without firing any event, success included.
				return;
			}
			execute(context, resourceId, columns, mechanics);
		} catch (PortalAccessException pae) {
			// A PortalAccessException becomes a denied event. Every other exception becomes a
			// failed event. Both are rethrown as BizException.
			fireDeniedEvent(context, resourceId, columns, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		} catch (Exception e) {
			fireFailedEvent(context, resourceId, columns, mechanics);
			throw new BizException(e, COMMAND_NAME);
		}
		// The success event fires outside the try block, so an error raised while firing it never
		// produces a failed event as well.
		fireSuccessEvent(context, resourceId, columns, mechanics);
	}


	/**
	 *  Executes the command
	 *  @param context the context
	 *  @param thingId the id to operate on
	 *  @param columns the columns locations
	 *  @param mechanics the mechanics to use
	 *  @exception PortalException
	 */
	protected void execute(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			IFolderMechanics mechanics) throws PortalException {
		mechanics.changeColumns(thingId, context.getUserID(), columns);
	}


	/**
	 *  Initiates the workflow of the command.
	 *  @param context the context
	 *  @param thingId the id to operate on
	 *  @param columns the columns locations
	 *  @param mechanics the mechanics to use
	 *  @return whether the workflow has been initiated.
	 *  @exception PortalException
	 */
	protected boolean initiateWorkflow(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			IFolderMechanics mechanics) throws PortalException {
		// This always returns false, so the change always runs directly.
		if (context.getTraits().hasWorkflow()) {    		
			// implement workflow initiation here.
		}
		return false;
	}


 	/**
 	 *  Fires the appropriate success event.
 	 *  @param context the context
	 *  @param thingId the id to operate on
	 *  @param columns the columns locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireSuccessEvent(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				// The success, failed and denied events differ only in the code passed here: 512,
				// 1280 or 1024.
				mechanics.fireChangeColumnsEvent(thingId, context.getUserID(), 
						512, columns);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}    	
	}


 	/**
 	 *  Fires the appropriate failed event.
 	 *  @param context the context
	 *  @param thingId the id to operate on
	 *  @param columns the columns locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireFailedEvent(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				mechanics.fireChangeColumnsEvent(thingId, context.getUserID(), 
						1280, columns);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}    	
	}


 	/**
 	 *  Fires the appropriate denied event.
 	 *  @param context the context
	 *  @param thingId the id to operate on
	 *  @param columns the columns locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireDeniedEvent(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				mechanics.fireChangeColumnsEvent(thingId, context.getUserID(), 
						1024, columns);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}    	
	}


	/**
	 *  Checks whether the user has permission to perform the command.
	 *  @param context the context
	 *  @param thingID the thing to perform the operation on
	 *  @param columns the columns locations
	 *  @param mechanics the mechanics to use
 	 *  @exception PortalException
	 *  @exception PortalAccessException
	 */
	protected void checkAccess(IContext context, 
			IThingID thingID,
			ColumnLocation[][] columns, 
			IFolderMechanics mechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			// Only the page itself is checked. The columns argument is not consulted.
			mechanics.checkChangeColumns(thingID, context.getUserID(), null);
		}
	}
	
}
