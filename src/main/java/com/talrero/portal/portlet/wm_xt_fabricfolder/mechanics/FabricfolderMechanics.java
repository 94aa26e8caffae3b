/*
 * OSGi mechanics for the fabric folder XType, built on the standard folder mechanics.
 * updateProperties turns required product names into a comma-separated list of numeric IDs before
 * the save. After the save of a task folder, it runs an XML macro that creates a security realm
 * and then sets a renderer. prepareForDeletion runs a matching delete macro first. createChild
 * turns plain folder children into fabric folders. listChildrenImpl hides task folders and task
 * links from non-admin sessions according to FabricSystem's product checks. getLink and getIcon
 * pick fabric-specific links and icons before falling back to the superclass.
 */
package com.talrero.portal.portlet.wm_xt_fabricfolder.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.SetRenderer;
import com.talrero.portal.bizPolicy.command.system.xml.XMLMacro;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.impl.FolderMechanics;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.FabricSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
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

/**
 * Registered as both IFolderMechanics and IMechanics, keyed by the XType name, and activated
 * immediately instead of on first lookup.
 */
@Component(service = { IFolderMechanics.class,
		IMechanics.class }, property = {
				"name:String=wm_xt_fabricfolder",
				"category:String=wm_xt_fabricfolder" }, immediate = true)
public class FabricfolderMechanics extends FolderMechanics {

	private Logger logger = LoggerFactory.getLogger(getClass());

	// Optional key in the update properties; when present, its value is used as the realm alias
	// instead of a derived one.
	public final static String SECURITY_REALM_ALIAS = "securityRealmAlias";

	public final static String RENDERER_DETAILS = "renderers.details";
	public final static String ICON_FOLDER = "images/icon_folder.gif";
	public final static String ICON_PAGE = "images/icon_page.gif";
	// Both template constants are URIs resolved through acquireURI in runMacro.
	private static final String XML_TEMPLATE = "webm.apps.data.security.xmlmacro";
	private static final String XML_TEMPLATE_DELETE = "webm.apps.data.security.xmlmacro.delete";
	// The next three keys name the variables handed to the macro template.
	private static final String ALIAS_ENTITY = "alias";
	private static final String NAME_ENTITY = "name";
	private static final String ITEMID_ENTITY = "itemID";
	// Macro variable that carries the folder's shouldRetainPermissions value as "true" or "false".
	private static final String DISABLE_OVERWRITE = "disableOverwrite";
	// Relation whose presence shows the folder already has a realm, so the create macro is not run
	// again.
	private static final String FABRIC_SEC_REALM_REL = "fabric.sec.realm.relation";
	private static final String WEB_PAGE_RENDERER = "renderers.nohobos";
	// Thread-local key; only a Boolean true stored under it suppresses task resource creation in
	// updateProperties.
	public static final String SKIP_TASK_RESOURCE_CREATION = "skip.taskresource.creation";

	/** OSGI life cycle methods */
	@Override
	@Activate
	protected void activate(Map<String, Object> config)
			throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/** end OSGI life cycle methods */

	@Override
	public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map properties, Locale locale)
			throws PortalException {
		// new map allows editing
		properties = new HashMap<>(properties);
		// The raw value is removed first, so an empty entry never reaches the superclass. A
		// non-empty one is replaced by its ID form: names mapping to IDs {3, 7} become "3,7", with
		// a comma only between entries.
		String requiredProducts = (String) properties.remove("requiredProducts");
		if (!StringTools.isEmpty(requiredProducts)) {
			StringBuffer buffer = new StringBuffer();
			int[] ids = FabricSystem.convertProductNamesToIDs(requiredProducts);
			for (int index = 0; index < ids.length; index++) {
				buffer.append(ids[index]);
				if (index + 1 < ids.length) {
					buffer.append(',');
				}
			}
			properties.put("requiredProducts", buffer.toString());
		}
		// The properties are saved before the task resources are created, and the macro step reads
		// the same edited map.
		final DifferenceMap result = super.updateProperties(itemId, userId, properties, locale);
		// A missing (null) or false value lets creation run; only true skips it.
		Boolean skipTaskResourceCreation = (Boolean) ThreadLocalUtil.getTLS(SKIP_TASK_RESOURCE_CREATION);
		if (FabricSystem.isTaskFolder(itemId)
				&& (skipTaskResourceCreation == null || (skipTaskResourceCreation != null && !skipTaskResourceCreation))) {
			createTaskFolderResources(itemId, properties);
		}
		return result;
	}

	@Override
	public String getLink(IURI itemId, String type) throws PortalException {
		// For the "fabric" link type, the link points at the deepest first-child descendant. It
		// falls back to the superclass link when there is no child.
		if ("fabric".equals(type)) {
			IContext context = ContextFactory.acquireContext(true);
			IThingID userID = context.getUserID();
			String link = getFirstChild(itemId, userID);
			if (link != null)
				return link;
		}
		return super.getLink(itemId, type);
	}

	@Override
	public String getIcon(IURI itemId, String type) throws PortalException {
		if (itemId instanceof IThingID) {
			IThingID thingId = (IThingID) itemId;
			// Applies only to valid, non-base-type things whose state equals 1; every other case
			// uses the superclass icon.
			if (thingId.isValid() && thingId.getThing().getState() == 1 && !isBaseType(thingId)) {
				boolean isDetails = false;
				// A folder with the details renderer among its related renderers gets the folder
				// icon; any other gets the page icon.
				IThingIDList renderers = listRelatedChildren(thingId, "renderer", 0, -1);
				if (renderers.size() > 0) {
					IThingID rendererDetails = (IThingID) PortalSystem.getPortalSystem().acquireURI(RENDERER_DETAILS);
					for (int i = 0; i < renderers.size(); i++) {
						if (renderers.getThingID(i).equals(rendererDetails)) {
							isDetails = true;
							break;
						}
					}
				}
				IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
				return pp.getResourceLocation(itemId, isDetails ? ICON_FOLDER : ICON_PAGE, true);
			}
		}
		return super.getIcon(itemId, type);
	}

	@Override
	public IThingID createChild(IThingID containerId, IThingID userId, int xtype, Map properties, Locale locale)
			throws PortalException {
		// A request for a plain "folder" child is changed to this XType; other xtypes pass through
		// unchanged.
		int xTypeID = containerId.getMetaContext().getXTypeService().getXTypeID("wm_xt_fabricfolder");
		if (xtype == containerId.getMetaContext().getXTypeService().getXTypeID("folder"))
			xtype = xTypeID;

		IThingID childID = super.createChild(containerId, userId, xtype, properties, locale);

		return childID;
	}

	@Override
	public void prepareForDeletion(IThingID itemId) throws PortalException {
		// The delete macro runs before the superclass prepares deletion, while the thing and its
		// realm can still be read.
		if (FabricSystem.isTaskFolder(itemId)) {
			deleteTaskFolderResources(itemId);
		}
		super.prepareForDeletion(itemId);
	}

	private void deleteTaskFolderResources(IThingID thingID) throws PortalException {
		IThing thing = thingID.getThing();
		IThingID securityRealmID = getSecurityRealm(thingID);
		if (securityRealmID != null) {
			logger.debug("Starting delete template for TaskFolder: " + thing.getName());
			// For deletion, the realm ID's string form is passed as the alias variable.
			Map<String, String> properties = getMacroProperties(securityRealmID.toString(), thing.getName(), thingID);
			IContext context = ContextFactory.acquireContext(true);
			runMacro(context, properties, XML_TEMPLATE_DELETE);
		}
	}

	private void createTaskFolderResources(IThingID thingID, Map properties) throws PortalException {
		IThing thing = thingID.getThing();
		String aliasName = getMacroAlias(thingID, properties);
		String name = getSecurityRealmName(thing);
		/** Get the realm associated with the folder. **/
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(thingID);
		// If a realm relation already exists, it returns early, so repeated updates neither create
		// a second realm nor reset the renderer.
		IThingIDList related = bm.listRelatedChildren(thingID, FABRIC_SEC_REALM_REL, 0, -1);
		if (related != null && related.getList() != null && related.size() > 0) {
			// a realm is already related - no need to run macro.
			return;
		}
		logger.debug("Starting template for TaskFolder: " + name);
		Map<String, String> macroProps = getMacroProperties(aliasName, name, thingID);
		Object retainS = properties.get("shouldRetainPermissions");
		// Boolean.parseBoolean gives true only for the text "true" in any case, so a missing or
		// other value becomes false.
		boolean retain = Boolean.parseBoolean(retainS == null ? "" : retainS.toString());
		macroProps.put(DISABLE_OVERWRITE, String.valueOf(retain));
		IContext context = ContextFactory.acquireContext(true);
		runMacro(context, macroProps, XML_TEMPLATE);
		// When the renderer URI is not an IThingID, rendererID stays null and setRenderer is still
		// called with it.
		IURI uri = PortalSystem.getPortalSystem().acquireURI(WEB_PAGE_RENDERER);
		IThingID rendererID = null;
		if (uri instanceof IThingID) {
			rendererID = (IThingID) uri;
		} else
			logger.info("Cannot be cast to IThingID " + uri);
		ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
		SetRenderer setRenderer = (SetRenderer) commandManager.getCommand(context, "setRenderer");
		setRenderer.setRenderer(context, thingID, rendererID);
	}

	/*
	 * Method runs the xml macro template with the runtime provided variables for the given security realm and
	 * the template URI.
	 */
	private void runMacro(IContext context, Map<String, String> properties, String macroURI) throws PortalException {
		IURI templateURI = PortalSystem.getPortalSystem().acquireURI(macroURI);
		ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
		XMLMacro xmlMacro = (XMLMacro) commandManager.getCommand(context, "xmlMacro");
		// Only BizException is caught, logged and swallowed, so a failed template does not stop
		// the update or deletion.
		try {
			xmlMacro.xmlMacro(context, templateURI, properties);
		} catch (BizException e) {
			logger.info(e.getMessage(), e);
		}
	}

	/*
	 * Method sets the runtime variables for the xml macro template.
	 */
	private Map<String, String> getMacroProperties(String aliasName, String name, IThingID thingID) {
		Map<String, String> properties = new HashMap<>();
		properties.put(ALIAS_ENTITY, aliasName);
		properties.put(NAME_ENTITY, name);
		properties.put(ITEMID_ENTITY, thingID.toString());
		return properties;
	}

	private String getSecurityRealmName(IThing thing) throws PortalException {
		// Example: folder "Review" under "Tasks" gives "Tasks -- Review_" followed by the path
		// hash.
		String name = thing.getParentID().getThing().getName() + " -- " + thing.getName() + "_"
				+ uniqueHash(thing.getThingID());
		return name;
	}

	/*
	 * Method constructs the alias for the security realm.
	 */
	private String getMacroAlias(IThingID thingID, Map<?, ?> properties) throws PortalException {
		// A caller-supplied alias wins. Otherwise "My Apps" + "A/B" becomes "my apps a/b", then
		// "my apps a_b", then "my.apps.a_b", plus "_" and the path hash.
		String aliasName;
		aliasName = (String) properties.get(SECURITY_REALM_ALIAS);
		if (aliasName != null)
			return aliasName;
		IThing thing = thingID.getThing();
		String name = thing.getName();
		String parentName = thing.getParentID().getThing().getName();
		aliasName = parentName + " " + name;
		aliasName = aliasName.toLowerCase();
		aliasName = aliasName.replace('/', '_');
		aliasName = aliasName.replace(' ', '.');
		aliasName = aliasName + "_" + uniqueHash(thingID);
		return aliasName;
	}

	private String uniqueHash(IThingID thingID) throws PortalException {
		StringBuffer b = new StringBuffer();
		IThing thing;
		// Walks up the parent chain until getParentID returns null, appending each name followed
		// by "_". The result is the decimal absolute value of that text's hashCode.
		while (thingID != null) {
			thing = thingID.getThing();
			b.append(thing.getName()).append("_");
			thingID = thing.getParentID();
		}
		return String.valueOf(Math.abs(b.toString().hashCode()));
	}

	@Override
	protected List<IThingView> listChildrenImpl(IThingID containerID, IThingID userID, int sortID,
			boolean ascending, IRightSet rights, boolean includeItems) throws PortalException {
		List<IThingView> currentList = super.listChildrenImpl(containerID, userID, sortID, ascending, rights,
				includeItems);

		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		// acquireContext(false) can return null here, hence the null check; admin sessions get the
		// unfiltered list.
		IContext context = cp.acquireContext(false);
		if (context != null && context.isAdminSession())
			return currentList;

		// Children are copied in their original order, and those failing a visibility check are
		// skipped.
		List<IThingView> newList = new ArrayList<>(currentList.size());
		Iterator<?> it = currentList.iterator();
		while (it.hasNext()) {
			IThingView child = (IThingView) it.next();
			IThingID thingID = (IThingID) child.getURI();
			// Task folders depend on shouldShowFabricFolder. Task links whose info is non-empty
			// treat it as product names and depend on shouldShowThing. Everything else is kept.
			if (FabricSystem.isTaskFolder(thingID)) {
				if (!FabricSystem.shouldShowFabricFolder(thingID))
					continue;
			}
			else if (FabricSystem.isTaskLink(thingID)) {
				String info = thingID.getThing().getInfo();
				if (!StringTools.isEmpty(info)) {
					int[] ids = FabricSystem.convertProductNamesToIDs(info);
					if (!FabricSystem.shouldShowThing(ids))
						continue;
				}
			}
			newList.add(child);
		}
		return newList;
	}

	private String getFirstChild(IURI itemId, IThingID userID) throws PortalException {
		IThingID thingID = FabricSystem.getFirstChild(itemId, userID);
		// thingID keeps the last non-null child found, so item → A → B with no child under B
		// returns B's ID. With no first child at all, it returns null.
		if (thingID != null) {
			IThingID childID = thingID;
			while (childID != null) {
				childID = FabricSystem.getFirstChild(childID, userID);
				if (childID != null)
					thingID = childID;
			}
			return thingID.toString();
		}
		return null;
	}

}
