package com.talrero.portal.mech.storage.impl;

import com.talrero.bpm.noodle.impl.UserTabSetServiceFactory;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.event.modify.impl.UpdateEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.ColumnLocation;
import com.talrero.portal.mech.storage.page.IColumnItem;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletLocation;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.mech.storage.page.impl.PageParserHandler;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.ITypeService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.version.IBranch;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.IVersionSession;
import com.talrero.portal.service.version.IVersionedContainer;
import com.talrero.portal.service.version.impl.dcvs.DCResource;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.debug.DebugException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXParseException;

@Component(

	service = {
		IFolderMechanics.class,
		IMechanics.class
	},

	property = {
		"name:String=folder",
		"category:String=storage"
	},

	immediate = true
)
public class FolderMechanics extends ContainerMechanics implements IFolderMechanics
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	public static final String 	DEFAULT_PAGE_SORT  			= "name";

	/**
	 * Called at startup.
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException 
	{
		super.activate(config);
	} // activate

	/**
	 * Called when the component is deactivated.
	 */
	@Override
	@Deactivate
	protected void deactivate() 
	{
		super.deactivate();
	} // deactivate

	/**
	 * Overridden to prevent deleting of reserved folders.
	 * 
	 * @param itemId ID of the item to check
	 * @param userId ID of the user checking
	 * 
	 * @return True if the item can be deleted
	 * 
	 * @exception PortalException 
	 */
	@Override
	public boolean canDelete(IThingID itemId, IThingID userId) throws PortalException
	{
		if (isReservedFolder(itemId))
		{
			setDetailsMessageInfo ("POP.003.0092", itemId);
			return false;
		}
		return super.canDelete(itemId, userId);
	} // canDelete

	/**
	 * Overridden to prevent cutting of reserved folders.
	 * 
	 * @param itemId ID of the item to check
	 * @param userId ID of the user checking
	 * @param containerId ID of the container of the item
	 * @param isReference True if the item is a reference
	 * 
	 * @return True if the item can be cut
	 * 
	 * @exception PortalException 
	 */
	@Override
	public boolean canCutToClipboard(IURI itemId, IThingID userId, IURI containerId, boolean isReference)
		throws PortalException
	{
		// A reference to a reserved folder can still be cut; only the folder itself is protected.
		if (! isReference && isReservedFolder((IThingID)itemId))
		{
			setDetailsMessageInfo ("POP.003.0092", (IThingID)itemId);
			return false;
		}
		return super.canCutToClipboard(itemId, userId, containerId, isReference);
	} // canCutToClipboard
	
	/**
	 * Overridden to prevent moving of reserved folders.
	 * 
	 * @param containerId ID of the folder to move the item to
	 * @param childId ID of the item to move
	 * 
	 * @exception PortalException 
	 */
	@Override
	public void move(IThingID containerId, IThingID childId) throws PortalException
	{
		if (isReservedFolder(childId))
		{
			throw new PortalException(Mech.class, "POP.003.0093");
		}
		
		super.move(containerId, childId);
	} // move
	
	/**
	 * Records the bean expiration policy for the portlets of the folder when a different resource
	 * was rendered before in this request and the folder is shown as a tab.
	 */
	@Override
	public void handlePortletBeansExpiration(IThingID folderID) throws PortalException
	{
		if (folderID == null)
			return;

		IContext context = ContextFactory.acquireContext(false);
		if (context == null)
			return; //not a web context

		String folderIDValue = folderID.toString();
		// Records this folder as the last resource rendered in the request before comparing, so
		// the next call compares against it. Nothing is done on the first resource of a request or
		// when the same folder is rendered again.
		String lastSeenResource = (String)context.getAttribute("_resources_rendered", IContext.SCOPE_SESSION);
		context.setAttribute("_resources_rendered", folderIDValue, IContext.SCOPE_SESSION);
		if (folderIDValue.equals(lastSeenResource) || lastSeenResource == null)
			return; //we don't want this folder's children

		IView folder = view(folderID);
		String folderExpirePolicy = (String)folder.getProperty("beanExpirePolicy");
		if (StringTools.isEmpty(folderExpirePolicy))
			return; //not interested
		
		boolean tabExists = false;
		try {
			// A failure while asking the tab service is only logged and treated as no tab, so
			// rendering carries on.
			if(UserTabSetServiceFactory.getUserTabSetService()!=null)
				tabExists = UserTabSetServiceFactory.getUserTabSetService().isTabExists(folderIDValue);
		}
		catch(Exception e)	{
				logger.warn(e.getMessage(),e);
		}
		
		if(!tabExists)
				return;

		IThingIDList children = listChildren(folderID);		
		IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
		for (int i = 0;i < children.size();i++) 
		{
			IThingID childID = children.getThingID(i);
			// Only children of type 9 get an expiration policy; all other children are skipped.
			if (childID.getTypeID() != 9)
				continue; //not interested
			
			//we need to interpose "portlet" to look in portlet bean for the required expiration policy
			String portletExpirePolicy = folderExpirePolicy;
			// The folder policy "portlet" means each portlet gives its own policy from its bean;
			// portlets without a bean or without a policy are skipped.
			if ("portlet".equals(folderExpirePolicy))
			{
				IPortletBean portletBean = pp.getPortletBean(childID,null);
				if (portletBean == null)
					continue; //no bean for this portlet
				portletExpirePolicy = (String)portletBean.getProperty("beanExpirePolicy");
				if (StringTools.isEmpty(portletExpirePolicy))
					continue; //not interested
			}
			
			setPortletBeanExpiration(childID, portletExpirePolicy);
		}
	}

	protected void setPortletBeanExpiration(IThingID portletID, String expiration) throws PortalException
	{
		IContext context = ContextFactory.acquireContext(false);
		// The map of policies is kept in the context under scope 0 and created on first use, so
		// later calls in the same scope add to it.
		Map<IThingID, String>resourcePolicies = (Map<IThingID, String>)context.getAttribute("beanExpirePolicy",IContext.SCOPE_REQUEST);
		if (resourcePolicies == null)
		{
			resourcePolicies = new HashMap<IThingID, String>();
			context.setAttribute("beanExpirePolicy", resourcePolicies, IContext.SCOPE_REQUEST);
		}
		resourcePolicies.put(portletID,expiration);
	}

	/**
	 * Overridden to map local folder type IDs for remote clones.
	 * 
	 * @param srcItemId ID of the resource being cloned
	 * @param userId ID of user performing the operation
	 * @param destMc Meta context to clone to
	 * @param properties Properties for the destination resource
	 */
	@Override
	protected Map<String, Object> getPropertiesForRemoteCloning(IThingID srcItemId, IThingID userId, IMetaContext destMc, Map<String, ?> properties)
	    throws PortalException
	{
		Map<String, Object>        mapCloned   = super.getPropertiesForRemoteCloning(srcItemId, userId, destMc, properties);
		int                        nFolderType = mapRemoteFolderType(srcItemId.getThing(), destMc);

		if (nFolderType != 0)
		{
			mapCloned.put("folderType", String.valueOf(nFolderType));
		}

		return mapCloned;
	} // getPropertiesForRemoteCloning

	/**
	 * Maps a local folder type ID to the folder type ID of the destination, registering
	 * the folder type name in the destination if it is not known there.
	 * 
	 * @param srcThing Resource being cloned
	 * @param destMc Meta context to map the folder type to
	 * 
	 * @return The mapped folder type ID
	 * 
	 * @exception MetaException 
	 */
	protected int mapRemoteFolderType(IThing srcThing, IMetaContext destMc)
	    throws MetaException
	{
		IFolder  srcFolder     = (IFolder)srcThing;
		int      nSrcFolderType= srcFolder.getFolderType();

		// Folder type 0 is returned unchanged; user folder types 1 to 6 keep their number. Any
		// other type is mapped by its relation type name.
		if (nSrcFolderType != 0)
		{
			int nUserFolderType = checkUserFolderType(srcFolder);

			if (nUserFolderType != 0)
			{
				return nUserFolderType;
			}

			// Map source folder type name directly to destination folder type if the name matches; if the names do not
			// match then register the source folder type name in the destination and use that.
			IMetaContext      srcMC   = srcThing.getThingID().getMetaContext();
			IRelationService  srcRelSvc = srcMC.getRelationService();
			String            sRelTypeName = srcRelSvc.getRelTypeName(nSrcFolderType);

			if (! StringTools.isEmpty(sRelTypeName))
			{
				IRelationService destRelSvc = destMc.getRelationService();
				int              nDestFolderType = destRelSvc.getRelType(sRelTypeName);

				// A destination type of 0 or less means the name is unknown there, so it is
				// registered and the new ID is used.
				if (nDestFolderType <= 0)
				{
					nDestFolderType = destRelSvc.registerRelType(sRelTypeName);
				}

				return nDestFolderType;
			}
		}
		return nSrcFolderType;
	} // mapRemoteFolderType

	/**
	 * Identify the constant (1 to 6) User folder types
	 * 
	 * @param folder	The folder that may be based on a constant.
	 * @return			The constant folder type (may be zero if not based on a constant).
	 * @throws MetaException
	 */
	protected int checkUserFolderType(IFolder folder) throws MetaException
	{
		int			nFolderType	= folder.getFolderType();
			
		// Scans the table from the last entry to the first; the order does not change the result.
		for (int i = m_userFolderTypes.length; --i >= 0;)
		{
			if (m_userFolderTypes[i] == nFolderType)
			{
				return nFolderType;
			}
		}
		return 0;
	}

	/**
	 * List of the system folder ID or user folder ID constants, useful when mapping source to destination.
	 */
	protected int[]	m_userFolderTypes =
	{
			1,
			2,
			3,
			4,
			5,
			6,
	};

	@Override
	public boolean isVersionable(IThingID itemId)
	{
		try {
			// Reserved folders are never versionable; when the check fails it is logged and the
			// folder counts as not versionable.
			return !isReservedFolder(itemId);
		}
		catch (PortalException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
	} // isVersionable

	@Override
	public boolean canAddToVersioning(IThingID itemId, IThingID userId) throws PortalException {
		if (!super.canAddToVersioning(itemId,userId))
			return false;
		if (!isVersionable(itemId)) {
			setDetailsMessageInfo("POP.003.0094", itemId);
			return false;
		}
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IThingIDList children = listChildren(itemId);
		
		// no children
		if (children == null || children.getList() == null)
			return true;
			
		for (Iterator<IThingID> it = children.getList().iterator(); it.hasNext(); ) {
			IThingID childId = it.next();
			IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(childId);
			if (!bm.isVersionable(childId))
				continue;

			// only need to consider items that are active
			if (childId.getDBState() != 1)
				continue;

			if (bm instanceof IVersionableMechanics == false) {
				String msg = "BasicMechanics.isVersionable(itemId) returns true "
						+ "but itemId does not implement IVersionableMechanics";
				logger.error(msg);
				throw new DebugException(msg);
			}
			IVersionableMechanics vm = (IVersionableMechanics)bm;
			if (vm.isVersioned(childId))
				continue;

			// A single unversioned active child that cannot be added makes the whole folder fail
			// the check.
			if (!vm.canAddToVersioning(childId,userId))
				return false;
		}
		return true;
	}

	@Override
	public IThingID addToVersioning(IThingID itemId, IThingID userId)
			throws PortalException {
		IThingID newId =  super.addToVersioning(itemId,userId);
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IThingIDList children = listChildren(itemId);
		if (children == null || children.getList() == null)
			return newId;
		for (Iterator<IThingID> it = children.getList().iterator(); it.hasNext(); ) {
			IThingID childId = it.next();
			IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(childId);
			if (!bm.isVersionable(childId))
				continue;
			
			// only need to consider items that are active
			if (childId.getDBState() != 1)
				continue;

			if (bm instanceof IVersionableMechanics == false) {
				String msg = "BasicMechanics.isVersionable(itemId) returns true "
						+ "but itemId does not implement IVersionableMechanics";
				logger.error(msg);
				throw new DebugException(msg);
			}
			IVersionableMechanics vm = (IVersionableMechanics)bm;
			vm.addToVersioning(childId,userId);
		}
		return newId;
	}
	
	@Override
	protected IVersion createVersion(IThingID itemId, IThingID userId, IVersionSession verSession, IBranch verBranch) throws PortalException {
		IThing theContainer = itemId.getThing();
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		IVersionedContainer theVersionedContainer = verSession.createVersionedContainer(verBranch, theContainer.getName(gp.getPortalSystemLocale().getLanguage()));
		IResource resource = theVersionedContainer.getResource();
		// Only a DCResource has a thing whose parent container cache is invalidated after the
		// versioned container is created.
		if(resource instanceof DCResource) {
			IThingID parentID = ((DCResource)resource).getThing().getParentID();
			invalidateContainerCache(parentID);
		}
		theVersionedContainer.setComment(theContainer.getDescription());
		return theVersionedContainer;
	}

	/*------------------------------------------------------------------------*\
	|*		BEGIN Property Handling
	\*------------------------------------------------------------------------*/

	/**
	 * Overridden to do special folder type processing.
	 * 
	 * @param itemId The object to update
	 * @param userId ID of the user making the changes
	 * @param mapProps Properties to update
	 * @param locale Access locale
	 * 
	 * @return The set/clear differences from the update
	 * 
	 * @exception PortalException 
	 * 
	 * A folder type given by name rather than by ID is replaced with the ID of its relation type,
	 * which is registered if it does not exist yet.
	 */
	@Override
	public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map <String, ? extends Object> mapProps, Locale locale)
		throws PortalException
	{
		Object folderType = mapProps.get("folderType");
		if (folderType != null && folderType instanceof String)
		{
			String folderTypeName = (String)folderType;
			// Only a value starting with a character above '9' is taken as a type name; a value
			// such as "12" is left as a numeric ID.
			if (StringTools.notEmpty(folderTypeName) && folderTypeName.charAt(0) > '9')
			{
				IMetaContext mc = itemId.getMetaContext();
				IRelationService srs = mc.getRelationService();
				int relTypeID = srs.getRelType(folderTypeName);
				// Here only 0 means unknown, while mapRemoteFolderType treats any value of 0 or
				// less that way.
				if (relTypeID == 0)
					relTypeID = srs.registerRelType(folderTypeName);

				// Works on a copy, so the map passed in by the caller is not changed.
				Map <String, Object> p = new HashMap <String, Object>(mapProps);
				p.put("folderType", String.valueOf(relTypeID));
				mapProps = p;
			}
		}
			
		return super.updateProperties(itemId, userId, mapProps, locale);
	} // updateProperties

	/*------------------------------------------------------------------------*\
	|*		END Property Handling
	\*------------------------------------------------------------------------*/

	/*------------------------------------------------------------------------*\
	|*		BEGIN Portlet Handling
	\*------------------------------------------------------------------------*/

	/**
	 * Returns true if this container may have children of this type.  Overridden here to refuse children
	 * of base thing type 3.
	 * 
	 * @param containerId ID of the container to check
	 * @param userId ID of the user checking
	 * @param nTypeID Type ID of the child to add
	 * 
	 * @return True if this type can be added
	 * 
	 * @exception PortalException
	 */
	@Override
	public boolean canAddChild (IThingID containerId, IThingID userId, int nTypeID)
		throws PortalException
	{
		int nBaseTypeID = containerId.getMetaContext().getXTypeService().getXType(nTypeID).getBaseThingType();

		// Children whose base thing type is 3 are refused no matter what the base class allows.
		if (nBaseTypeID == 3)
		{
			setDetailsMessageInfo ("POP.003.0092", containerId);
			return false;
		}

		return super.canAddChild(containerId, userId, nTypeID);
	} // canAddChild

	public boolean canChangeColumns(IThingID folderId, IThingID userId, Map <?, ?> capabilities)
		throws PortalException
	{
		// check the access rights
		IAccessMechanics access = (IAccessMechanics)getManager().getMechanics("access");

		IRightSet rights = access.getAccessEx(folderId,userId);

		// Changing columns, moving and minimizing all require right 4 on the folder.
		return rights.hasRight(4);
	} // canChangeColumns

	@Override
	public void checkChangeColumns(IThingID folderId, IThingID userId, Map <?, ?> capabilities)
		throws PortalException,
			PortalAccessException
	{
		// check the access rights
		if (! canChangeColumns(folderId,userId,capabilities))
			throw new PortalAccessException(Mech.class, "POP.003.0095",
				userId, folderId);
	} // checkChangeColumns

	@Override
	public boolean canMovePortlet(IThingID folderId, IThingID userId, IThingID portletId, Map <?, ?> capabilities)
		throws PortalException
	{
		// check the access rights
		IAccessMechanics access = (IAccessMechanics)getManager().getMechanics("access");

		IRightSet rights = access.getAccessEx(folderId,userId);

		return rights.hasRight(4);
	} // canMovePortlet

	@Override
	public void checkMovePortlet(IThingID folderId, IThingID userId, IThingID portletId, Map <?, ?> capabilities)
		throws PortalException, PortalAccessException
	{
		// check the access rights
		if (! canMovePortlet(folderId,userId,portletId,capabilities))
			throw new PortalAccessException(Mech.class, "POP.003.0096",
				userId, portletId);
	} // checkMovePortlet

	public boolean canMinimizePortlet(IThingID folderId, IThingID userId, IThingID portletId, Map <?, ?> capabilities)
		throws PortalException
	{
		// check the access rights
		IAccessMechanics access = (IAccessMechanics)getManager().getMechanics("access");

		IRightSet rights = access.getAccessEx(folderId,userId);

		return rights.hasRight(4);
	} // canMinimizePortlet

	public void checkMinimizePortlet(IThingID folderId, IThingID userId, IThingID portletId, Map <?, ?> capabilities)
		throws PortalException, PortalAccessException
	{
		// check the access rights
		if (! canMinimizePortlet(folderId,userId,portletId,capabilities))
			throw new PortalAccessException(Mech.class, "POP.003.0097",
				userId, portletId);
	} // checkMinimizePortlet

	/**
	 * Raises an update event for the folder.
	 */
	@Override
	public void fireModifyLayoutEvent (IThingID itemId, IThingID userId, int nStatus)
		throws PortalException
	{
		IUpdateEvent updateEvent = new UpdateEvent(itemId, userId,
			nStatus, null, 1);
		updateEvent.raise ();
	} // fireModifyLayoutEvent
	
	/**
	 * Raises an update event for the folder.
	 */
	@Override
	public void fireChangeColumnsEvent(IThingID itemId, IThingID userId, int nStatus, ColumnLocation [][] deltaColumns)
		throws PortalException
	{
		IUpdateEvent updateEvent = new UpdateEvent(itemId, userId,
			nStatus, null, 1);
		updateEvent.raise ();
	} // fireChangeColumnsEvent

	/**
	 * Raises an update event for the folder.
	 */
	@Override
	public void fireMovePortletsEvent(IThingID itemId, IThingID userId, int nStatus, PortletLocation [] aPortletLocations)
		throws PortalException
	{
		IUpdateEvent updateEvent = new UpdateEvent(itemId, userId,
			nStatus, null, 1);
		updateEvent.raise ();
	} // fireMovePortletsEvent

	/**
	 * Raises an update event for the folder.
	 */
	public void fireMinimizePortletEvent(IThingID itemId, IThingID userId, int nStatus, IThingID portletId)
		throws PortalException
	{
		IUpdateEvent updateEvent = new UpdateEvent(itemId, userId,
			nStatus, null, 1);
		updateEvent.raise ();
	} // fireMinimizePortletEvent

	@Override
	public void changeColumns(IThingID folderId, IThingID userId, ColumnLocation [][] deltaColumns)
		throws PortalException
	{
		PageData page = getPageData(folderId,userId);
		PageData newPage = new PageData();
		// Add the new rows first; this is the easiest order to handle.
		for (int i = 0; i < deltaColumns.length; i++)
		{
			RowData row = new RowData();
			newPage.addRow(row);
			for (int j = 0; j < deltaColumns[i].length; j++)
			{
				ColumnData column = new ColumnData();
				column.setWidth(deltaColumns[i][j].getWidth());
				column.addAttributes(deltaColumns[i][j].getAttributes());
				row.addColumn(column);
			}
		}
		// Add the existing hobo portlets to the new page.
		for (int i = 0; i < page.getHobos().size(); i++)
			newPage.addHobo((PortletData)page.getHobos().get(i));
		// Only the branch below is guarded against a null page; the hobo copy just above already
		// dereferences it, so a null from getPageData fails there before this check is reached.
		if (page != null)
		{
			// Add existing portlets to the new page, based on the attribute match
			// of the new column with one of the old columns.  If a portlet cannot
			// be placed, then it is made hobo.  This algorithm retains a close
			// association between portlets and attributes as possible.
			for (int i = 0; i < page.getRows().size(); i++)
			{
				RowData row = (RowData)page.getRows().get(i);
				for (int j = 0; j < row.getColumns().size(); j++)
				{
					ColumnData column = (ColumnData)row.getColumns().get(j);
					boolean found = false;
					// Find a column match.
					search:
					for (int k = 0; k < column.getAttributes().size(); k++)
					{
						String attribute = (String)column.getAttributes().get(k);
						for (int m = 0; m < deltaColumns.length; m++)
						{
							for (int n = 0; n < deltaColumns[m].length; n++)
							{
								// The first attribute of the old column that any new column
								// carries decides where its portlets go; the labeled break stops
								// at that first match, so later attributes and later new columns
								// are never considered even when they also match.
								if (deltaColumns[m][n].hasAttribute(attribute))
								{
									// Add the portlets from the old column into the
									// corresponding new column.
									RowData newRow = (RowData)newPage.getRows().get(m);
									ColumnData newColumn = (ColumnData)newRow.getColumns().get(n);
									for (int o = 0; o < column.getPortlets().size(); o++)
									{
										newColumn.addPortlet((PortletData)column.getPortlets().get(o));
									}
									found = true;
									break search;
								}
							}
						}
					}
					// Portlets of a column with no attributes, or with none matching a new column,
					// are not dropped but moved to the hobo list, so a layout change never loses a
					// portlet.
					if (! found)
					{
						// No matching column (attribute) was found for this set
						// of portlets, so they all become hobo portlets.
						for (int o = 0; o < column.getPortlets().size(); o++)
						{
							newPage.addHobo((PortletData)column.getPortlets().get(o));
						}
					}
				}
			}
		}
		setPageData(folderId,userId,newPage);
	} // changeColumns
	
	@Override
	public void movePortlets(IThingID folderId, IThingID userId, PortletLocation [] deltaLocations)
		throws PortalException
	{
		PageData page = getPageData(folderId,userId);
		if (page == null)
		{
			throw new PortalException(Mech.class, "POP.003.0098");
		}
		// With no locations the page is still written back, which normalizes the stored layout
		// XML.
		if (deltaLocations == null)
		{
			setPageData(folderId,userId,page);
			return;
		}

		List<RowData> rows = page.getRowsTyped();
		List<PortletData> hobos = page.getHobosTyped();
		for (int i = 0; i < deltaLocations.length; i++)
		{
			// Find the portlet to work with in a single pass.
			IURI uri = PortalSystem.getPortalSystem().acquireURI(deltaLocations[i].getId());
			PortletData portlet = null;
			// Each portlet is searched for and removed from its old place before it is inserted
			// again, so a move never leaves a duplicate; the portlet == null conditions stop the
			// outer loops after the first match.
			for (int j = 0; j < rows.size() && portlet == null; j++)
			{
				RowData row = rows.get(j);
				List<ColumnData> columns = row.getColumnsTyped();
				for (int k = 0; k < columns.size() && portlet == null; k++)
				{
					ColumnData column = columns.get(k);
					List<PortletData> portlets = column.getPortletsTyped();
					for (int p = 0; p < portlets.size(); p++)
					{
						PortletData pd = portlets.get(p);
						if (uri.equals(pd.getUri()))
						{
							portlet = pd;
							column.removePortlet(p);
							break;
						}
					}
				}
			}
			for (int j = 0; j < hobos.size() && portlet == null; j++)
			{
				PortletData pd = hobos.get(j);
				if (uri.equals(pd.getUri()))
				{
					portlet = pd;
					page.removeHobo(pd);
					break;
				}
			}
			// A location whose portlet is nowhere on the page adds a new portlet entry instead of
			// being ignored.
			if (portlet == null)
				portlet = new PortletData(uri);

			// Locations are 1-based; row 1, column 2, cell 1 becomes indexes 0, 1 and 0. A value
			// of 0 or less gives a negative index, which these bounds checks do not catch.
			int rowIndex = deltaLocations[i].getRow() - 1;
			int columnIndex = deltaLocations[i].getColumn() - 1;
			int cellIndex = deltaLocations[i].getCell() - 1;

			// A row or column index past the end turns the portlet into a hobo, while a cell index
			// past the end only appends it to the end of the column.
			if (rowIndex >= rows.size())
			{
				// This row does not exist, so make this a hobo portlet.
				if (hobos != null)
				{
					hobos.add(portlet);
				}
			} else
			{
				RowData row = rows.get(rowIndex);
				List<ColumnData> columns = row.getColumnsTyped();
				if (columnIndex >= columns.size())
				{
					// This column does not exist, so make this a hobo portlet.
					if (hobos != null)
					{
						hobos.add(portlet);
					}
				} else
				{
					ColumnData column = columns.get(columnIndex);
					List<PortletData> portlets = column.getPortletsTyped();
					if (cellIndex >= portlets.size())
					{
						// This cell does not exist, so just add at the end.
						column.addPortlet(portlet);
					} else
					{
						column.addPortlet(portlet, cellIndex);
					}
				}
			}
		}
		setPageData(folderId,userId,page);
	} // movePortlets
	
	/**
	 * Does nothing.
	 */
	public void minimizePortlet(IThingID folderId, IThingID userId, IThingID portletId, boolean bMinimized)
		throws PortalException
	{
	} // minimizePortlet

	public IThingIDList listPortlets(IThingID folderId, IThingID userId)
		throws PortalException
	{
		ITypeService typeService = folderId.getMetaContext().getTypeService();
		int type = typeService.getTypeFromName("portlet").getTypeID();
		IThingContainerQuery containerQuery = folderId.getMetaContext().getQueryService().getContainerQuery();
		// A start of 0 and a count of -1 are passed to list every portlet of this type in the
		// folder.
		IThingIDList tempList = containerQuery.listIDsByType(folderId, 0, -1, type);

		IThingIDList result = new ThingIDList(tempList.size());
		for (int i = 0; i < tempList.size(); i++)
		{
			IThingID thingID = tempList.getThingID(i);
			// The rights are read for the folder, not for each portlet, so either every portlet is
			// kept or none is.
			IRightSet rights = getAccessEx(folderId,userId);
			if (rights.hasRight(0))
				result.add(thingID);
		}
		return result;
	} // listPortlets

	public IThingIDList listHoboPortlets(IThingID folderId, IThingID userId)
		throws PortalException
	{
		IThingIDList result = listPortlets(folderId,userId);
		// An empty or null listing is returned as is, without parsing the page layout.
		if (result == null || result.size() <= 0)
			return result;

		PageData page = getPageData(folderId,userId);
		List<RowData> rowsTyped = page.getRowsTyped();
		// Go through all attached portlets.
		for (RowData row : rowsTyped)
		{
			List<ColumnData> columnsTyped = row.getColumnsTyped();
			for (ColumnData column : columnsTyped)
			{
				listHobos(result, column);
			}
		}
		listHobos(result, page.getFloatersColumn());
		return result;
	} // listHoboPortlets

	protected void listHobos(IThingIDList things, ColumnData column)
	{
		List<IColumnItem> itemsTyped = column.getItemsTyped();
		for (IColumnItem item : itemsTyped)
		{
			if (item instanceof PortletData)
			{
				PortletData portlet = (PortletData)item;
				// Remove this portlet from the list.
				List <IThingID> toRemove = null;
				// Matches are collected first and removed afterwards, because removing inside the
				// loop would shift the indexes bounded by l.
				int l = things.size();
				for (int p = 0; p < l; p++)
				{
					IThingID id = things.getThingID(p);
					if (id.equals(portlet.getUri()))
					{
						if (toRemove == null)
							toRemove = new ArrayList<IThingID>();
						toRemove.add(id);
					}
				}
				if (toRemove != null)
					for (IThingID iThingID : toRemove)
					{
						things.remove(iThingID);
					}
			} else if (item instanceof RowData)
			{
				RowData row = (RowData)item;
				List<ColumnData> columnsTyped = row.getColumnsTyped();
				for (ColumnData subcolumn : columnsTyped)
				{
					listHobos(things, subcolumn);
				}
			}
		}
	} // listHobos

	@Override
	public PageData getPageData(IThingID folderId, IThingID userId)
		throws PortalException
	{
		PageData page = null;
		IThing thing = folderId.getThing();
		String info = thing.getInfo();
		if (info != null && info.length() > 0)
		{
			// Parse XML version of saved page data which could be valid or invalid.
			try
			{
				// Stored layout that cannot be parsed is logged and replaced by an empty page
				// below; any other failure is rethrown as a PortalException.
				page = PageParserHandler.parse(info);
			}
			catch (SAXParseException e) {
				String msg = "Page contained invalid layout information, itemID=" + folderId;
				logger.warn(msg);
				logger.debug(msg, e);
			}
			catch (Exception e) {
				throw new PortalException(e);
			}
		}
		// Set the owner of the page; if no page exists (invalid) then an
		// empty page is created for the owner.
		if (page != null) {
			page.setUri(folderId);
		} else {
			page = new PageData(folderId);
		}
		return page;
	} // getPageData
	
	@Override
	public void personalizePageData(IThingID folderId, IThingID userId, PageData page)
		throws PortalException
	{
		// List the children of the given folder.
        IThingIDList result = listChildren(folderId,userId,0,-1);
        if (result != null)
        {
            // Walks backwards so that removing an entry does not shift the ones still to be
            // checked.
            for (int i = result.size() - 1; i >= 0; i--)
            {
				// Ensure that only thing ids with an existing thing get into the page data.
                IThingID thingId = result.getThingID(i);
				IThing   thing   = thingId != null ? thingId.getThing() : null;
				if(thing == null || ! thingId.isValid() || thing.getState() != 1)
				{
					result.remove(thingId);
				}

			}
				
            // Check on each portlet to see if it is located in the list.  When it is located, then
            // mark the list so it is not hobo.
            boolean[] nothobos = new boolean[result.size()];

			// Go through all rows/columns attached to the page.
			List<RowData> rowsTyped = page.getRowsTyped();
			for (RowData row : rowsTyped)
			{
				List<ColumnData> columnsTyped = row.getColumnsTyped();
				for (ColumnData column : columnsTyped)
				{
					// Remove all portlet that are not in the list.
					pruneDeletedPortlets(result, nothobos, column);
				}
			}
			// Floating and hobo portlets also count as placed; skipping them would add them to the
			// hobos a second time below.
			pruneDeletedPortlets(result, nothobos, page.getFloatersColumn());
			pruneDeletedPortlets(result, nothobos, page.getHobosColumn());
            // Any portlet that is not referenced by the parsed XML (nothobo is false) needs to
            // be added to the hobo portlets, because it is a portlet within this folder that is not
            // attached to the layout of this folder.
            for (int i = 0; i < nothobos.length; i++) {
                if (!nothobos[i]) {
					// It was not found in the layout.
					PortletData portletData = new PortletData(result.getThingID(i));
					page.addHobo(portletData);
				}
			}
		}
		
		if (userId != null)
		{
            // Only editable when the user can edit the folder, which means check for portlet move capability.
	        page.setCanEdit(canMovePortlet(folderId,userId,null,null));
		}
	} // personalizePageData

	/**
	 * Helper method to avoid duplicate logic for pruning portlet items.  Portlets of the column that are
	 * no longer in the listing are removed from the column; the ones that are found are marked so they
	 * do not become hobo.
	 *   
	 * @param result		The original listing of portlets.
	 * @param notHoboFound	The index list of portlets that were found and should not become hobo.
	 * @param column		The column possibly containing items to be pruned.
	 */
	protected void pruneDeletedPortlets(IThingIDList result, boolean[] notHoboFound, ColumnData column)
	{
		List <PortletData>toRemove = null;
		List<IColumnItem> itemsTyped = column.getItemsTyped();
		for (IColumnItem item : itemsTyped)
		{
			if (item instanceof PortletData)
			{
				PortletData portlet = (PortletData)item;
				// Remove this portlet from the list.
				boolean notgone = false;
				int l = result.size();
				for (int p = 0; p < l; p++)
				{
					// Only the first matching index is marked, so a duplicate entry in the listing
					// still becomes a hobo.
					if(portlet.getUri().equals(result.getThingID(p)))
					{
						notgone = true;
						notHoboFound[p] = true; //no further processing needed
						break;
					}
				}
				if(!notgone)
				{
					// Removal waits until the loop ends, because removing from itemsTyped while
					// iterating over it would break the iteration.
					if (toRemove == null)		// we defer modifying the list we are currently traversing
						toRemove = new ArrayList<PortletData>(8);
					toRemove.add(portlet);
				}
			} else if (item instanceof RowData)
			{
				RowData row = (RowData)item;
				List<ColumnData> columnsTyped = row.getColumnsTyped();
				for (ColumnData subcolumn : columnsTyped)
				{
					pruneDeletedPortlets(result, notHoboFound, subcolumn);
				}
			}
		}
		if (toRemove != null)
		{
			for(PortletData portlet : toRemove)
				column.removeItem(portlet);
		}
	} // pruneDeletedPortlets

	@Override
	public void setPageData(IThingID folderId, IThingID userId, PageData page)
		throws PortalException
	{
		IThing thing = folderId.getThing();
		// The whole layout is stored as the XML text of the page in the info field of the folder,
		// which getPageData parses back.
		String xml = page.toString();
		thing.setInfo(xml);
	} // setPageData

	/*------------------------------------------------------------------------*\
	|*		END Portlet Handling
	\*------------------------------------------------------------------------*/

	/*------------------------------------------------------------------------*\
	|*		BEGIN Utility Routines
	\*------------------------------------------------------------------------*/

	protected boolean isReservedFolder (IThingID itemId) throws PortalException
	{
		// A folder counts as reserved only when its state is 1, its type ID is 2 and its folder
		// type is not 0.
		if (itemId.getThing().getState() != 1)
		{
			return false;
		}

		if (itemId.getTypeID() != 2)
		{
			return false;
		}

		IFolder folder = (IFolder)itemId.getThing();
		if (folder.getFolderType() == 0)
		{
			return false;
		}

		return true;
	} // isReservedFolder
	
	/*------------------------------------------------------------------------*\
	|*		END Utility Routines
	\*------------------------------------------------------------------------*/

} // FolderMechanics
