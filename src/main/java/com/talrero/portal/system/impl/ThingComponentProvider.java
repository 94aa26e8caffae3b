/*
 * Keeps each component of this provider as a thing in a folder tree and rebuilds components from
 * those things. The tree sits under a root storage folder found through a "folder." alias.
 * Components are grouped into category folders, named from the config element's parent, a
 * "category" property or "dynamic". Creating or updating a thing copies the component's properties
 * but moves class, authLevel and securityRealm out and applies them through separate calls, then
 * registers aliases. Before the portal is ready, folder work goes through a bootstrap mechanics
 * object. init adds the provider as a synchronous update listener and shutdown removes it, so
 * edits to a component's thing reload that component.
 */
package com.talrero.portal.system.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.event.impl.ComponentEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.impl.BootstrapContainerMechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.query.IThingDescQuery;
import com.talrero.portal.service.meta2.storage.IThingComponentData;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.IThingState;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IThingComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.obj.MapUtils;
import com.talrero.rtl.util.xml.XMLUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public abstract class ThingComponentProvider extends BaseProvider implements IThingComponentProvider, IUpdateEvent.ISynchronousListener
{
	/**
	 * Created from the runtime class, so subclasses log under their own class name.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Maps an authLevel property value to the auth type passed to setThingInfo; for example
	 * "anonymous" gives 2, and any name missing here leaves the thing's auth info as it is.
	 */
	public static Map<String, Integer>s_authTypeMap = null;
	static 
	{
		s_authTypeMap = new HashMap<String, Integer>();
		s_authTypeMap.put("default", new Integer(0));
		s_authTypeMap.put("anonymous", new Integer(2));
		s_authTypeMap.put("fullAccess", new Integer(1));
	}
	
	public static final String AUTH_LEVEL = "authLevel";
	public static final String SECURITY_REALM = "securityRealm";	
	public static final String COMPONENT_DATA_XTYPE_NAME = "componentDataXTypeName";
	public static final String ALIAS_PREFIX = "folder.";
	public static final String DEFAULT_CATEGORY_NAME = "dynamic";
	public static final String ACL_LEVEL = "aclLevel";
	
	/**
	 * getContainerMechanics returns this whenever the portal state is not READY_STATE, so folder
	 * and thing creation works during startup.
	 */
	protected IContainerMechanics m_bootstrapMechanics = new BootstrapContainerMechanics();

	/**
	 * The listener is added after the base init and stays in the static listener set until
	 * shutdown removes it, so every init needs a matching shutdown.
	 */
	public void init(IComponentData data, String phase) throws InitializationException
	{
		super.init(data, phase);
		IUpdateEvent.SynchronousListeners.add(this);
	}

	/**
	 * Injected by OSGi; while it is unbound, getRootStorageFolder and setAliases fall back to the
	 * portal system and the mechanics manager.
	 */
	@Reference
	protected void bindAliasMechanics(IAliasMechanics service)
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IAliasMechanics");
		}
		this.aliasMech = service;
	}
	
	public void shutdown()
	{
		IUpdateEvent.SynchronousListeners.remove(this);
		super.shutdown();
	}

	/**
	 * Reloads a component only when all of these hold: the portal is ready, the event has a valid
	 * thing ID, that thing is component data, and its component belongs to this provider. A
	 * PortalException from the reload is logged and not rethrown, so the update that raised the
	 * event still finishes.
	 */
	public void onSynchronousEvent(IUpdateEvent ev)
	{
		if(PortalSystem.getState() != PortalSystem.READY_STATE)
			return;

		IThingID thingID = ev.getThingId();
		if(thingID == null || !thingID.isValid())
			return;

		IThing thing = thingID.getThing();
		if(!(thing instanceof IComponentData))
			return;

		try
		{
			IComponentData componentData = (IComponentData)thing;
			IComponent comp = componentData.getComponent();
			if(comp != null)
			{
				IComponentProvider provider = comp.getComponentProvider();
				if(this.equals(provider))
				{
					this.reloadComponent((IComponentData)thing, false);
				}
			}
		}
		catch(PortalException e)
		{
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * Null when the property is absent; the name selects the xtype given to every component data
	 * thing this provider creates.
	 */
	public String getComponentDataXTypeName() throws PortalException
	{
		return (String)getComponentData().getProperties().get(COMPONENT_DATA_XTYPE_NAME);
	}

	public IURI getRootStorageFolder() throws PortalException
	{
		// For a component named "news" this looks up the alias "folder.news". If the alias
		// mechanics is unbound or the alias is unknown, the same string is resolved through the
		// portal system.
		IAliasValue aliasValue = (aliasMech != null ? aliasMech.lookupAlias(ALIAS_PREFIX + getComponentName()) : null);
		return (aliasValue != null ? aliasValue.getUri() : PortalSystem.getPortalSystem().acquireURI(ALIAS_PREFIX + getComponentName()));
	}

	public String getDefaultCategoryName() throws PortalException
	{
		return DEFAULT_CATEGORY_NAME;
	}

	public IURI acquireURI(String uri) throws PortalException
	{
		// Allows one reinitialization retry; the retry itself passes false.
		return _acquireURI(uri, true);
	}

	/**
	 * Resolves a name to the thing ID behind the matching component where possible. It prefers the
	 * component data's own thing ID, then a property "alias" that resolves to a thing ID, and
	 * otherwise uses the base provider's resolution.
	 */
	protected IURI _acquireURI(String uri, boolean shouldReInit) throws PortalException
	{
		Object object = lookup(TemporaryURIFactory.acquireURI(uri));

		if(object != null && object instanceof IComponent)
		{
			IComponent component = (IComponent)object;
			IComponentData cd = component.getComponentData();
			// A component with no data that is not initialized at level 3 triggers one full
			// reinitialization. The recursive call passes false, so it cannot loop.
			if(cd == null && !component.isInitialized(3) && shouldReInit)
			{
				logger.warn("Reinitializing: " + this.getComponentName() + " because a component exists with no component data: " + component.getClass());
				this.initComponents("phase");
				return _acquireURI(uri, false);
			}
			if(cd != null)
			{
				if(cd instanceof IThingComponentData)
					return ((IThingComponentData)cd).getThingID();

				// allow for aliases in properties
				Map<String, Object> properties = cd.getProperties();
				if(properties != null)
				{
					Object alias = properties.get("alias");
					// A non-empty alias that does not resolve to a thing ID is ignored, and
					// resolution falls through to the base provider.
					if((alias instanceof String) && StringTools.notEmpty((String) alias))
					{
						IURI resolvedAlias = PortalSystem.getPortalSystem().acquireURI((String) alias);
						if (resolvedAlias instanceof IThingID)
							return resolvedAlias;
					}
				}
			}
		}

		return super.acquireURI(uri);
	}

	/**
	 * OSGi service component data returns false, so the upgrade skips those components.
	 */
	protected boolean isThingComponentDataNeeded(IComponent component) {
		boolean result = true;
		IComponentData componentData = component.getComponentData();

		if (componentData instanceof OsgiServiceComponentData) {
			// OSGi component data are not stored into the database 
			result = false;
		}

		return result;
	}
	
	/**
	 * Creates a thing for every loaded component that needs one, filed under a category folder
	 * below the root folder, then re-runs the "runtime" initialization of the base provider. The
	 * root folder is cast to a thing ID, so it must resolve to one.
	 */
	public void upgradeComponentDataFromBootstrapComponentData() throws PortalException
	{
		IThingID rootFolderID = (IThingID)getRootStorageFolder();
		Iterator<IComponent> it = this.m_components.values().iterator();
		while(it.hasNext())
		{
			IComponent component = it.next();
			if (!isThingComponentDataNeeded(component)) {
				// Component data for the current component is not needed
				continue;
			}

			IComponentData componentData = component.getComponentData();
			Element elem = componentData.getConfig();
			String catName = null;
			if(elem != null)
			{
				// The config element's parent is taken as the category element, and its "name"
				// attribute is the category name.
				Node categoryElem = elem.getParentNode();
				if (categoryElem != null && (categoryElem instanceof Element))
					catName = ((Element)categoryElem).getAttribute("name");
			}
			else
			{
				Map<String, ?> properties = componentData.getProperties();
				if(properties != null)
					catName = MapUtils.getStringDef(properties, "category", null);
			}
			// Covers both a missing and an empty name attribute or property, e.g. a category
			// element without "name" lands in "dynamic".
			if(StringTools.isEmpty(catName))
			{
				catName = getDefaultCategoryName();
			}
			IThingID categoryFolderID = obtainCategoryFolder(rootFolderID, catName);
			this.createComponentDataID(categoryFolderID, component);
		}
		super.initComponents("runtime");
	}

	@Override
	protected Collection<?> getThingBasedComponentCollection() throws InitializationException, PortalException
	{
		// Returns an empty list rather than null when no root folder exists.
		List<IURI> resultList = new ArrayList<IURI>();

		IThingID rootFolderID = (IThingID) getRootStorageFolder();
		if(rootFolderID == null)
			return resultList;

		IThingDescQuery query = rootFolderID.getMetaContext().getQueryService().getDescQuery();
		IThingIDList componentIDList = query.listAllDescendents(rootFolderID,
			5, 0,
			0, -1, 2, false);
		int size = componentIDList.size();
		for(int i=0; i<size; ++i)
		{
			IThingID componentID = componentIDList.getThingID(i);

			// Only things with type ID 52 or 4 are candidates, and of those only enabled component
			// data is returned. A failure reading one thing is logged and skips only that entry.
			if(componentID.getTypeID() == 52 || componentID.getTypeID() == 4)
			{
				try
				{
					IThing componentData = componentID.getThing();
					if((componentData instanceof IComponentData) && ((IComponentData)componentData).getEnabled()) {
						resultList.add(componentID);
					}
				}
				catch(Exception e)
				{
					logger.warn(e.getMessage(), e);
				}
			}
		}
		return resultList;
	}

	/**
	 * Outside the initializing and ready states the base provider builds the data. Otherwise the
	 * URI must be a thing ID, and the thing itself is returned when its state is NORMAL; any other
	 * state gives null.
	 */
	protected IComponentData createComponentData(IInitializableComponentData initializableComponentData) throws InitializationException
	{
		int portalState = PortalSystem.getState();
		if((portalState != PortalSystem.INITIALIZING_STATE)
				&& (portalState != PortalSystem.READY_STATE))
		{
			return super.createComponentData(initializableComponentData);
		}
		IThingID thingID = (IThingID)initializableComponentData.getURI();
		if(thingID.getThing().getState() == IThingState.NORMAL)
		{
			return (IComponentData)thingID.getThing();
		}
		return null;
	}

	protected IComponentData registerNewComponentData(IInitializableComponentData initializableComponentData) throws InitializationException, PortalException
	{

		IThingID rootFolderID = (IThingID)getRootStorageFolder();
		String catName = null;
		Element elem = initializableComponentData.getConfig();
		// Unless the portal is shutting down, the config is searched with this provider's
		// component query. The first matching element replaces both the element and the init data;
		// if nothing matches, the original element is kept.
		if (PortalSystem.getState() != PortalSystem.SHUTDOWN_STATE) {
			NodeIterator nodeList = XMLUtil.selectNodeIterator(elem, this.getComponentQueryString());
			if (nodeList != null) {
				Node tempNode = nodeList.nextNode();
				if (tempNode != null && (tempNode instanceof Element)) {
					elem = (Element) tempNode;
					initializableComponentData = InitComponentData.newInstance(elem);
				}
			}
		}
		// Unlike the upgrade path, a parent element with no "name" attribute gives an empty
		// category name here rather than the default one.
		Node categoryElem = elem.getParentNode();
		if (categoryElem != null && (categoryElem instanceof Element))
		{
			catName = ((Element)categoryElem).getAttribute("name");
		}
		else
		{
			catName = getDefaultCategoryName();
		}
		IThingID categoryFolderID = obtainCategoryFolder(rootFolderID, catName);
		IThingID thingID = this.createUpdateComponentDataID(categoryFolderID, initializableComponentData);
		return (IComponentData)thingID.getThing();
	}

	// look in category folder, return or create the folder id
	protected IThingID obtainCategoryFolder(IThingID parentFolderID, String categoryName) throws PortalException
	{
		IThingID categoryID = null;
		IContainerMechanics containerMechanics = getContainerMechanics(parentFolderID);
		if(!containerMechanics.hasPrimaryChild(parentFolderID, categoryName))
		{
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("name"  , categoryName);
			properties.put("xtype" , "folder");

			categoryID = containerMechanics.createChild(parentFolderID, getUserID(), getXTypeID("folder"), properties);
		}
		else
		{
			categoryID = containerMechanics.getPrimaryChild(parentFolderID, categoryName);
		}
		return categoryID;
	}

	// create the componentdata object
	protected IThingID createComponentDataID(IThingID parentCategoryID, IComponent component) throws PortalException
	{
		IComponentData componentData = component.getComponentData();
		try
		{
			Map<String, Object> properties    = new HashMap<String, Object>();
			properties.putAll(componentData.getProperties());
			properties.put("xtype"     , this.getComponentDataXTypeName());
			properties.put("info", componentData.getConfigStream());
			properties.put("name"      , ComponentUtil.constructComponentKey(componentData.getProperties()));

			String componentClassName = (String)properties.remove("class");
			if(!StringTools.isEmpty(componentClassName))
			{
				properties.put("componentClassName", componentClassName);
			}

			String authLevel = (String)properties.remove(AUTH_LEVEL);
			String securityRealm = (String)properties.remove(SECURITY_REALM);

			//authLevel is handled via setAuthLevel
			IContainerMechanics containerMechanics = getContainerMechanics(parentCategoryID);
			int xtypeID = getXTypeID(this.getComponentDataXTypeName());
			IThingID thingComponentID = containerMechanics.createChild(parentCategoryID, getUserID(), xtypeID, properties);

			IThingComponentData thingComponentData = (IThingComponentData)thingComponentID.getThing();
			setAuthLevel(authLevel, thingComponentData);
			setSecurityRealm(securityRealm, thingComponentData);

			// add aliases
			setAliases(properties, thingComponentID);

			return thingComponentID;
		}
		catch(PortalException e)
		{
				logger.warn("Error upgrading componentData for: " + componentData.getProperties());
			throw e;
		}
	}

	/**
	 * Creates or updates a component data thing, keyed by the component key as the child name in
	 * the category folder. It differs from createComponentDataID in two ways: an existing child is
	 * updated with the portal system locale instead of a new one being created, and
	 * "componentClassName" is set even when "class" is missing.
	 */
	protected IThingID createUpdateComponentDataID(IThingID parentCategoryID, IInitializableComponentData componentData) throws PortalException
	{
		Map<String, Object> properties    = new HashMap<String, Object>();
		Map<String, Object> rawComponentProperties = componentData.getProperties();
		String name = ComponentUtil.constructComponentKey(rawComponentProperties);

		properties.putAll(rawComponentProperties);
		properties.put("xtype" , this.getComponentDataXTypeName());
		properties.put("info", componentData.getConfigStream());
		properties.put("name"  , name);

		String componentClassName = (String)properties.remove("class");
		properties.put("componentClassName", componentClassName);

		String authLevel = (String)properties.remove(AUTH_LEVEL);
		String securityRealm = (String)properties.remove(SECURITY_REALM);

		//authLevel is handled via setAuthLevel
		IContainerMechanics containerMechanics = getContainerMechanics(parentCategoryID);
		int xtypeID = getXTypeID(this.getComponentDataXTypeName());

		IThingID thingComponentID = containerMechanics.getPrimaryChild(parentCategoryID, name);

		// An existing child with another xtype is corrected directly in the thing, container
		// relation and subscription tables, keyed by its database ID.
		if (thingComponentID != null && thingComponentID.getXTypeID() != xtypeID) {
			String msg = "Repairing old componentdata thing that is the wrong xtype: [name, thingID]: %s, %s";
			logger.info(String.format(msg, name, thingComponentID));

			int dbID = thingComponentID.getDbID();
			try (ISqlWorker w = DataManager.createWorker())
			{
				// correct the xtype of the thing directly in the database
				w.executeUpdate("UPDATE TBLTHING SET IDTHINGXTYPE = ? WHERE IDTHING = ?", new Object[] { xtypeID, dbID }, null);
				w.executeUpdate("UPDATE TBLREL_CONTAINER SET IDTHINGXTYPEITEM = ? WHERE IDTHINGITEM = ?", new Object[] { xtypeID, dbID }, null);
				w.executeUpdate("UPDATE TBLSUBSCRIPTION SET IDTHINGXTYPESOURCE = ? WHERE IDTHINGSOURCE = ?", new Object[] { xtypeID, dbID }, null);
			}
			catch (SQLException e)
			{
				throw new PortalException(e);
			}

			// The container cache entry for the category and the thing's local and remote caches
			// are flushed, so the lookup below reads the corrected xtype rather than a cached one.
			ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
			ITimedCache containerCache = (ITimedCache) cacheManager.getCache("ContainerCache");
			ICacheKey key = containerCache.createKey(parentCategoryID);
			containerCache.flush(key);
			containerCache.update(key);

			IThingService thingService = thingComponentID.getMetaContext().getThingService();
			thingService.flushRemoteCaches(thingComponentID);
			thingService.flushCache(thingComponentID);

			thingComponentID = containerMechanics.getPrimaryChild(parentCategoryID, name);
		}

		if (thingComponentID != null) {
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			containerMechanics.updateProperties(thingComponentID, getUserID(), properties, gp.getPortalSystemLocale());
		}
		else
		{
			thingComponentID = containerMechanics.createChild(parentCategoryID, getUserID(), xtypeID, properties);
		}
		
		// Warns when the result is not component data, but still goes on to cast it and apply auth
		// level, realm and aliases.
		IThing thing = thingComponentID.getThing();
		if(!(thing instanceof IThingComponentData))
		{
			if(thing == null)
			{
				logger.warn("Could not get thing for thingID " + thingComponentID);
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Not a IThingComponentData -> name: ").append(thing.getName()).append(" ; class: ").append(thing.getClass().getCanonicalName());
				logger.warn(sb.toString());
			}
		}
		IThingComponentData thingComponentData = (IThingComponentData)thing;
		setAuthLevel(authLevel, thingComponentData);
		setSecurityRealm(securityRealm, thingComponentData);

		// add aliases
		setAliases(properties, thingComponentID);

		return thingComponentID;
	}

	/**
	 * Uses "alias" as system aliases and falls back to "userAlias" as non-system aliases when
	 * "alias" is empty. The value is read as CSV; for example "a,b" creates aliases a and b for
	 * the thing. When both are absent nothing happens.
	 */
	protected void setAliases(Map<String, ?> properties, IThingID thingComponentID) throws PortalException
	{
		boolean systemAlias = true;
		String aliasList = (String)properties.get("alias");
		if(StringTools.isEmpty(aliasList))
		{
			aliasList = (String)properties.get("userAlias");
			systemAlias = false;
		}
		if(aliasList != null)
		{
			// The injected alias mechanics is preferred; otherwise the "alias" mechanics comes
			// from the mechanics manager.
			IAliasMechanics aliasMechanics = (aliasMech != null ? aliasMech : (IAliasMechanics)getMechanicsManager().getMechanics("alias"));
			List<String> list = StringTools.getListFromCsv(aliasList);
			Iterator<String> it = list.iterator();
			while(it.hasNext())
			{
				String aliasName = it.next();
				aliasMechanics.createAlias(aliasName, thingComponentID, systemAlias);
			}
		}
	}

	/**
	 * Keeps the owner and style and changes only the auth type. A null or unknown level makes no
	 * change.
	 */
	protected void setAuthLevel(String authLevel, IThingComponentData thingComponentData) throws PortalException
	{
		Integer authType = s_authTypeMap.get(authLevel);
		if(authType != null)
			thingComponentData.setThingInfo(thingComponentData.getOwnerID(), thingComponentData.getStyleID(), authType);
	}

	/**
	 * An empty realm removes any realm already set, so updating a component without securityRealm
	 * clears it. A realm that does not resolve to a thing ID is logged and skipped, leaving the
	 * current realm in place.
	 */
	protected void setSecurityRealm(String securityRealm, IThingComponentData thingComponentData) throws PortalException
	{
		IThingID componentID = thingComponentData.getThingID();
		IBasicMechanics mech = (IBasicMechanics) getMechanicsManager().getMechanics(componentID);

		if (StringTools.isEmpty(securityRealm)) {
			IThingID securityRealmID = mech.getSecurityRealm(componentID);

			if (securityRealmID != null) {
				mech.removeSecurityRealm(componentID, securityRealmID, false);
			}
		}
		else {
			IURI securityRealmUri = PortalSystem.getPortalSystem().acquireURI(securityRealm);

			if (securityRealmUri instanceof IThingID) {
				IThingID securityRealmID = (IThingID) securityRealmUri;

				mech.setSecurityRealm(componentID, securityRealmID, false);
			}
			else {
				logger.info("Security realm " + securityRealm + " not found, skipping");
			}
		}
	}
	
	/** This method is used to unregister and delete the componentData object **/
	protected IComponentData _unregisterComponent(IComponentData componentData) throws PortalException
	{
		// After the base unregisters the data, a thing-backed component also has its thing deleted
		// and a delete event fired with code 512. Then, if the parent folder has no children left,
		// that folder is deleted the same way.
		componentData = super._unregisterComponent(componentData);

		if (componentData instanceof IThingComponentData) {
			IThingComponentData thingComponentData = (IThingComponentData) componentData;

			//Make sure the db is also cleared
			IThingID thingID = thingComponentData.getThingID();
			// The parent ID is read before the delete, so the event and the empty-folder check can
			// still use it.
			IThingID containerId = thingID.getThing().getParentID();
			logger.info("Deleting: [deletedID, name] [" + thingID.toString() + ", " + thingID.getThing().getName()+ "]");
			IBasicMechanics basicMechanics = (IBasicMechanics) getMechanicsManager().getMechanics(thingID);
			basicMechanics.delete(thingID);
			IThingID userID = this.getUserID();
			basicMechanics.fireDeleteEvent(thingID, containerId, userID, 512);

			//Delete the old parent folder if it is empty
			IContainerMechanics srcFolderMech = (IContainerMechanics) getMechanicsManager().getMechanics(containerId);
			if (srcFolderMech != null) {
				IThingIDList list = srcFolderMech.listChildren(containerId);
				if (list == null || list.size() == 0) {
					IThingID parentOldFolderID = containerId.getThing().getParentID();
					logger.info("Deleting: [deletedID, name] [" + containerId.toString() + ", " + containerId.getThing().getName() + "]");
					srcFolderMech.delete(containerId);
					srcFolderMech.fireDeleteEvent(containerId, parentOldFolderID, userID, 512);
				}
			}
		}

		return componentData;
	}

	/**
	 * The default context's admin user acts as the user for every create, update and delete in
	 * this class.
	 */
	protected IThingID getUserID()
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getUserService().getAdminUserID();
	}

	/**
	 * Returns the mechanics registered for the container only in READY_STATE; earlier or later
	 * states use the bootstrap mechanics.
	 */
	protected IContainerMechanics getContainerMechanics(IThingID containerID) throws PortalException
	{
		int state = PortalSystem.getState();
		if(state == PortalSystem.READY_STATE)
			return (IContainerMechanics)getMechanicsManager().getMechanics(containerID);

		return m_bootstrapMechanics;
	}

	protected IMechanicsManager getMechanicsManager()
	{
		return PortalSystem.getComponentProvider(IMechanicsManager.class);
	}

	protected int getXTypeID(String xtypeName) throws PortalException
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IXTypeService service = mm.getDefaultContext().getXTypeService();
		return service.getXTypeID(xtypeName);
	}

	/**
	 * Raises a ComponentEvent of type 0 carrying the component's name, the data URI and this
	 * provider's name.
	 */
	protected void fireRegisterComponentEvent(IComponentData componentData) throws PortalException
	{
		// the component data may have no component, e.g. when it is not loaded
		if (componentData.getComponent() != null) {
			IComponentEvent componentEvent = new ComponentEvent(0,
					componentData.getComponent().getComponentName(), componentData.getURI(), this.getComponentName());
			componentEvent.raise();
		}
	}

	/**
	 * Set only by bindAliasMechanics; callers check for null and fall back when it is unbound.
	 */
	private IAliasMechanics aliasMech;
}
