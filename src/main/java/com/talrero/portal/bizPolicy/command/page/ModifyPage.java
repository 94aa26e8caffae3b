package com.talrero.portal.bizPolicy.command.page;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.ColumnLocation;
import com.talrero.portal.mech.storage.page.NewPortletData;
import com.talrero.portal.mech.storage.page.PortletLocation;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the "modifyPage" command. It deletes and creates portlets, then re-arranges
 * columns and moves portlets on the page.
 */
@Deprecated
@Component(service=ICommand.class, 
	property={
		"name:String=modifyPage",
		"category:String=page",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}, immediate=true)
public class ModifyPage extends Command {
	/**
	 *  Command name
	 */
	public static final String COMMAND_NAME = "modifyPage";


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
		modifyPage(context, 
				bean.getResourceURI(), 
				bean.getColumns(), 
				bean.getLocations(),
				bean.getCreate(),
				bean.getDelete());
		return null;
	}


	/**
	 *  @return is the webServices interface exposed
	 */
	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}


	/**
	 *  Re-arranges the columns in the resource.
	 *  @param context the context
	 *  @param resourceId the id of the resource
	 *  @param columns the columns locations
 	 *  @param deltaLocations the portlet old and new locations
 	 *  @param create new portlet data
 	 *  @param delete portlets to delete  
	 *  @exception BizException if an error occurs
	 */
	public void modifyPage(IContext context, 
			IThingID resourceId, 
			ColumnLocation[][] columns, 
			PortletLocation[] deltaLocations,
			NewPortletData[] create,
			IThingID[] delete) 
			throws BizException {
		IFolderMechanics mechanics = null;
		try {
			mechanics = (IFolderMechanics) getMechanics(resourceId);
		} catch (PortalException pe) {
			throw new BizException(pe, COMMAND_NAME);
		}

		// delete, create
		delete(context, resourceId, delete);
		// Deletes and creates run before the access check and outside the event try block. A later
		// denial or failure does not undo them, and errors from them fire no event.
		create(context, resourceId, create, deltaLocations);

		try {
			// deltaLocations may be null when access checking is enabled; checkAccess then checks
			// only the column change.
			checkAccess(context, resourceId, columns, deltaLocations, mechanics);
			if (initiateWorkflow(context, resourceId, columns, deltaLocations, mechanics)) {
				return;
			}
			execute(context, resourceId, columns, deltaLocations, mechanics);
		} catch (PortalAccessException pae) {
			// Both the column and the move events fire, with the same code, for a denial, a
			// failure or a success.
			fireDeniedEvent(context, resourceId, columns, deltaLocations, mechanics);    		
			throw new BizException(pae, COMMAND_NAME);
		} catch (Exception e) {
			fireFailedEvent(context, resourceId, columns, deltaLocations, mechanics);
			throw new BizException(e, COMMAND_NAME);
		}
		fireSuccessEvent(context, resourceId, columns, deltaLocations, mechanics);
	}


	/**
	 *  Creates portlets.
	 *  @param context the context
	 *  @param resourceId the id of the resource
 	 *  @param create the create data
	 *  @exception BizException if an error occurs
	 */
	protected void create(IContext context,
			IThingID resourceId,
			NewPortletData[] create,
			PortletLocation[] deltaLocations) throws BizException {
		if (create != null) {
			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IContainerPolicy policy = (IContainerPolicy) bpm.getBizPolicy(resourceId);
			for (int i=0;i<create.length;i++) {
				NewPortletData portlet = create[i];
				// When a portlet supplies its own properties map, that map is changed in place by
				// adding the xtype and name entries.
				Map<String, Object> properties = portlet.getProperties();
				if (properties == null) {
					properties = new HashMap<>(16);
				}
				properties.put("xtype", portlet.getXtype());
				// The requested name is passed through createUniqueName, so a duplicate name gets
				// a name distinct within the page instead of a collision.
				String uniqueName = policy.createUniqueName(context, resourceId, portlet.getName());
				properties.put("name", uniqueName);				
				IThingID childId = policy.createChild(context, resourceId, properties);
				
				// associate new id
				if (deltaLocations != null) {
					for (int j=0;j<deltaLocations.length;j++) {
						// Each location whose id matches the client's id for this new portlet is
						// rewritten to the created child's id. For example, a temporary id "new1"
						// becomes the new thing's id string.
						if (portlet.getId().equals(deltaLocations[j].getId())) {
							deltaLocations[j].setId(childId.toString());
						}
					}
				}
			}
		}
	}


	/**
	 *  Deletes portlets.
	 *  @param delete the portlets to delete
	 *  @exception BizException if an error occurs
	 */
	protected void delete(IContext context, IThingID resourceId, IThingID[] delete) 
			throws BizException {
		if (delete != null) {
			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			try {
				for (int i=0;i<delete.length;i++) {
					IThingID item = delete[i];
					IBasicPolicy itemPolicy = (IBasicPolicy) bpm.getBizPolicy(item);

					// remove child
					IThingID parentId = item.getThing().getParentID();
					// A portlet owned by this page is deleted outright. One owned elsewhere only
					// has its reference removed from this page.
					if (resourceId.equals(parentId)) {
						itemPolicy.delete(context, item);
					} else {
						itemPolicy.deleteReference(context, resourceId, item);
					}
				}
			} catch (PortalException e) {
				// The whole delete loop is one try block, so the first failure stops the loop and
				// leaves earlier deletions in place.
				throw new BizException(e, COMMAND_NAME);
			}
		}
	}


	/**
	 *  Executes the command
	 *  @param context the context
	 *  @param thingId the id to operate on
	 *  @param columns the columns locations
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @exception PortalException
	 */
	protected void execute(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws PortalException {
		// Columns are changed before portlets are moved, so moves apply to the new column
		// arrangement.
		mechanics.changeColumns(thingId, context.getUserID(), columns);
		mechanics.movePortlets(thingId, context.getUserID(), locations);
	}


	/**
	 *  Initiates the workflow of the command.
	 *  @param context the context
	 *  @param thingId the id to operate on
	 *  @param columns the columns locations
	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @return whether the workflow has been initiated.
	 *  @exception PortalException
	 */
	protected boolean initiateWorkflow(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws PortalException {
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
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireSuccessEvent(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				mechanics.fireChangeColumnsEvent(thingId, context.getUserID(), 
						512, columns);
				mechanics.fireMovePortletsEvent(thingId, context.getUserID(), 
						512, locations);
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
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireFailedEvent(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				mechanics.fireChangeColumnsEvent(thingId, context.getUserID(), 
						1280, columns);
				mechanics.fireMovePortletsEvent(thingId, context.getUserID(), 
						1280, locations);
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
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireDeniedEvent(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				mechanics.fireChangeColumnsEvent(thingId, context.getUserID(), 
						1024, columns);
				mechanics.fireMovePortletsEvent(thingId, context.getUserID(), 
						1024, locations);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}    	
	}


	/**
	 *  Checks whether the user has permission to perform the command.
	 *  @param context the context
	 *  @param thingId the thing to perform the operation on
	 *  @param columns the columns locations
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
 	 *  @exception PortalException
	 *  @exception PortalAccessException
	 */
	protected void checkAccess(IContext context, 
			IThingID thingId, 
			ColumnLocation[][] columns, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {    		
			mechanics.checkChangeColumns(thingId, context.getUserID(), null);
			for (int i=0;locations != null && i<locations.length;i++) {
				// Each moved portlet's id is resolved to a URI and checked on its own. One denial
				// throws PortalAccessException for the whole request.
				IThingID uri = (IThingID)PortalSystem.getPortalSystem().acquireURI(locations[i].getId());
				mechanics.checkMovePortlet(thingId, context.getUserID(), uri, null);
			}
		}
	}
}
