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
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletLocation;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.mech.storage.page.impl.PageParserHandler;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Registered as the "movePortlets" command. Its bean also accepts an XML default layout, which is
 * used to seed an empty page before the moves.
 */
@Deprecated
@Component(service=ICommand.class, 
	property={
		"name:String=movePortlets",
		"category:String=page",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}, immediate=true)
public class MovePortlets extends Command {
	/**
	 *  Command name
	 */
	public static final String COMMAND_NAME = "movePortlets";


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
		return MovePortletCommandBean.class.getName();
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
		// The bean class is MovePortletCommandBean, a PageCommandBean subclass, so this cast
		// holds. Its setSpecialProperties also parses defaultLayout.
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
	 *  Moves the portlets in the resource.
	 *  @param context the context
	 *  @param commandBean the command bean
	 *  @exception BizException if an error occurs
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) 
			throws BizException {
		MovePortletCommandBean bean = (MovePortletCommandBean) commandBean;
		movePortlets(context, 
				bean.getResourceURI(), 
				bean.getLocations(),
				bean.getDefaultLayout());
		return null;
	}


	/**
	 *  Moves the portlets in the resource.
	 *  @param context the context
	 *  @param resourceId the id of the resource
 	 *  @param deltaLocations the portlet old and new locations
	 *  @exception BizException if an error occurs
	 */
	public void movePortlets(IContext context, 
			IThingID resourceId, 
			PortletLocation[] deltaLocations) 
			throws BizException {
		// With no default layout, the page data is never seeded. Only the moves are applied.
		movePortlets(context, resourceId, deltaLocations, null);
	}


	/**
	 *  Moves the portlets in the resource.
	 *  @param context the context
	 *  @param resourceId the id of the resource
 	 *  @param deltaLocations the portlet old and new locations
 	 *  @param defaultLayout the default layout associated with the page    
	 *  @exception BizException if an error occurs
	 */
	public void movePortlets(IContext context, 
			IThingID resourceId, 
			PortletLocation[] deltaLocations,
			PageData defaultLayout) 
			throws BizException {
		IFolderMechanics mechanics = null;
		try {
			mechanics = (IFolderMechanics) getMechanics(resourceId);
		} catch (PortalException pe) {
			throw new BizException(pe, COMMAND_NAME);
		}
		try {
			checkAccess(context, resourceId, deltaLocations, mechanics);
			if (initiateWorkflow(context, resourceId, deltaLocations, mechanics)) {
				return;
			}
			// The default layout is passed only to execute. The access check and the events see
			// only the locations.
			execute(context, resourceId, deltaLocations, defaultLayout, mechanics);
		} catch (PortalAccessException pae) {
			fireDeniedEvent(context, resourceId, deltaLocations, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		} catch (Exception e) {
			fireFailedEvent(context, resourceId, deltaLocations, mechanics);
			throw new BizException(e, COMMAND_NAME);
		}
		fireSuccessEvent(context, resourceId, deltaLocations, mechanics);
	}


	/**
	 *  Executes the command
	 *  @param context the context
	 *  @param thingId the id to operate on
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @exception PortalException
	 */
	protected void execute(IContext context, 
			IThingID thingId, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws PortalException {
		execute(context, thingId, locations, null, mechanics);
	}


	/**
	 *  Executes the command
	 *  @param context the context
	 *  @param thingId the id to operate on
 	 *  @param locations the portlet old and new locations
	 *  @param defaultLayout the default layout associated with the page    
	 *  @param mechanics the mechanics to use
	 *  @exception PortalException
	 */
	@SuppressWarnings("unchecked")
	protected void execute(IContext context, 
			IThingID thingId, 
			PortletLocation[] locations, 
			PageData defaultLayout, 
			IFolderMechanics mechanics) throws PortalException {
		if (defaultLayout != null) {
			// Seeding happens only when the stored page has no rows at all. A page that already
			// has a layout keeps it, and the default is ignored.
			PageData existingLayout = mechanics.getPageData(thingId, context.getUserID());
			if (existingLayout.getRowsTyped().isEmpty()) {
				List<RowData> rows = defaultLayout.getRowsTyped();
				for (int i=0;i<rows.size();i++) {
					RowData row = rows.get(i);
					List<ColumnData> columns = row.getColumnsTyped();
					
					// ensure that there are no portlets
					for (int j=0;j<columns.size();j++) {
						ColumnData column = columns.get(j);
						// Portlets are stripped from the default's columns so seeding adds
						// structure only. Portlets arrive later through movePortlets.
						column.removeAllPortlets();
					}
					// Each RowData object taken from the default layout is passed to
					// existingLayout.addRow, so the existing layout is handed the same row
					// objects.
					existingLayout.addRow(row);
				}
				// existingLayout, now holding the default rows, is what gets stored. Their columns
				// were emptied by the loop above.
				mechanics.setPageData(thingId, context.getUserID(), existingLayout);
			}
		}
		// This runs whether or not seeding took place.
		mechanics.movePortlets(thingId, context.getUserID(), locations);
	}


	/**
	 *  Initiates the workflow of the command.
	 *  @param context the context
	 *  @param thingId the id to operate on
	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @return whether the workflow has been initiated.
	 *  @exception PortalException
	 */
	protected boolean initiateWorkflow(IContext context, 
			IThingID thingId, 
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
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireSuccessEvent(IContext context, 
			IThingID thingId, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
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
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireFailedEvent(IContext context, 
			IThingID thingId, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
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
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
	 *  @exception BizException
	 */
	protected void fireDeniedEvent(IContext context, 
			IThingID thingId, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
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
 	 *  @param locations the portlet old and new locations
	 *  @param mechanics the mechanics to use
 	 *  @exception PortalException
	 *  @exception PortalAccessException
	 */
	protected void checkAccess(IContext context, 
			IThingID thingId, 
			PortletLocation[] locations, 
			IFolderMechanics mechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {    		
			// locations must not be null when access checking is enabled.
			for (int i=0;i<locations.length;i++) {
				IThingID uri = (IThingID)PortalSystem.getPortalSystem().acquireURI(locations[i].getId());
				mechanics.checkMovePortlet(thingId, context.getUserID(), uri, null);
			}
		}
	}


	/**
	 *  Move portlet command bean.
	 */
	public static class MovePortletCommandBean extends PageCommandBean {
		/**
		 * Extends the page bean with an optional default layout, which arrives as an XML string
		 * under "defaultLayout".
		 */
		private static final long serialVersionUID = -5853643736266151056L;

		/** Default layout element - only for movePortlets */
		protected static final String DEFAULT_LAYOUT = "defaultLayout";

		/** Default layout */
		protected PageData m_defaultLayout = null;


		/**
		 *  Clears the default layout and releases the inherited state.
		 */
		@Override
		public void release() {
			m_defaultLayout = null;
			super.release();
		}


		/**
		 * 	@return the default layout associated with the page (movePortlets only)
		 */
		public PageData getDefaultLayout() {
			return m_defaultLayout;
		}


		/**
		 *  @param defaultLayout the default layout associated with the page (movePortlets only) 
		 */
		public void setDefaultLayout(PageData defaultLayout) {
			m_defaultLayout = defaultLayout;
		}


		/**
		 *  Assigns/diffs properties to the specified inline object.
		 *	@param bean the bean to set the definitions on
		 *  @exception PortalException the property cannot be set
		 */
		@Override
		public void assignProperties(Object bean) 
				throws PortalException {
			// defaultLayout is held out of generic assignment and put back afterwards. It is
			// parsed separately in setSpecialProperties.
			Object defaultLayout = m_props.remove(DEFAULT_LAYOUT);
			super.assignProperties(bean);
			// If the key was absent, this still stores it with a null value.
			m_props.put(DEFAULT_LAYOUT, defaultLayout);
		}


		/**
		 *  @see PageCommandBean#setSpecialProperties(Map)
		 */
		@Override
		public void setSpecialProperties(Map<String, ?> properties)
				throws PortalException {
			super.setSpecialProperties(properties);
			if (properties != null) {
				Object layout = properties.get(DEFAULT_LAYOUT);
				// Only a String value is parsed. A value of any other type, or a missing key,
				// leaves m_defaultLayout unchanged.
				if (layout instanceof String) {
					// parse Definition
					m_defaultLayout = new PageData(getResourceURI());
					PageParserHandler handler = new PageParserHandler();
					handler.init(m_defaultLayout);
					
					try {						
						XMLReader parser = PageParserHandler.getXMLParser();
						parser.setContentHandler(handler);
						parser.parse(new InputSource(new StringReader((String)layout)));
					} catch (Exception e) {
						// Any parse error, including malformed XML, surfaces as a PortalException.
						// createBean then wraps it as a BizException.
						throw new PortalException(e);
					}
				}
			}
		}
	}
}
