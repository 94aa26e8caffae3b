/*
 * Maps directory users and groups onto portal things kept in two system storages, and tells them
 * apart by xtype: type 0 is a user and any other type is a group. Attribute reads and writes look
 * up a principal by URI through the query provider and cast it to SysDirPrincipalView to reach its
 * thing. They then use ObjectUtil or the basic mechanics. The wrap methods turn thing IDs or list
 * views into principal views and cache each one under three keys. onInitialize must run first,
 * because it creates the query provider and cache that nearly every other method uses.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.service;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.view.SysDirGroupView;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.view.SysDirPrincipalView;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.view.SysDirUserView;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;

public class SystemDirectoryService extends DirService {

	/**
	 * Each instance gets its own logger under the directory/sysdirsvc categories; it is used for
	 * cache debug output and for connection test failures.
	 */
	private Logger logger = LoggingUtils.getLogger(
			this.getClass(), new String[] { "directory", "sysdirsvc" });
	/**
	 * Class names of the resource bundles that localize loads to produce user and group attribute
	 * titles.
	 */
	private static final String USER_RESOURCE_BUNDLE = "com.talrero.portal.portlet.wm_xt_sysdiruser.resources.Xt_sysdiruserDescriptorResources"; //$NON-NLS-1$
	private static final String GROUP_RESOURCE_BUNDLE = "com.talrero.portal.portlet.wm_xt_sysdirgroup.resources.Xt_sysdirgroupDescriptorResources"; //$NON-NLS-1$
	
	/**
	 * Aliases that getUserStorageID and getGroupStorageID resolve through acquireURI on first use.
	 */
	protected static final String USER_STORAGE_ALIAS = "system.directory.user.storage"; //$NON-NLS-1$
	protected static final String GROUP_STORAGE_ALIAS = "system.directory.group.storage"; //$NON-NLS-1$
	/**
	 * getType compares only against USER_XTYPE, ignoring case, so any thing of another xtype is
	 * treated as a group.
	 */
	protected static final String USER_XTYPE = "wm_xt_sysdiruser"; //$NON-NLS-1$
	protected static final String GROUP_XTYPE = "wm_xt_sysdirgroup"; //$NON-NLS-1$
	protected static final String DN = "dn"; //$NON-NLS-1$
	
	private static final String PROPERTY_GROUPNAME = "groupName"; //$NON-NLS-1$
	private static final String PROPERTY_DN = "dn"; //$NON-NLS-1$
	private static final String PROPERTY_NAME = "name"; //$NON-NLS-1$
	private static final String PROPERTY_EMAIL = "email"; //$NON-NLS-1$
	private static final String PROPERTY_FIRSTNAME = "firstName"; //$NON-NLS-1$
	private static final String PROPERTY_LASTNAME = "lastName"; //$NON-NLS-1$
	private static final String PROPERTY_PASSWORD = "password"; //$NON-NLS-1$

	/**
	 * The order of these names must match the title arrays built in getUserAttrTitleList and
	 * getGroupAttrTitleList, so that name i and title i describe the same attribute.
	 */
	private static final String[] GROUP_PROPS = { PROPERTY_GROUPNAME, PROPERTY_EMAIL, PROPERTY_DN };
	private static final String[] USER_PROPS = {PROPERTY_FIRSTNAME, PROPERTY_LASTNAME, PROPERTY_EMAIL, PROPERTY_PASSWORD, PROPERTY_DN, PROPERTY_NAME };
	
	/**
	 * These fixed-size lists are handed straight to callers of getAttributeNames and are shared by
	 * every call, so callers must not change them.
	 */
	private static final List<String> GROUP_PROP_LIST = Arrays.asList(GROUP_PROPS);
	private static final List<String> USER_PROP_LIST = Arrays.asList(USER_PROPS);

	/**
	 * Both stay null until the matching getter first resolves them; after that, the cached ID is
	 * returned.
	 */
	protected IThingID m_userStorageID;
	protected IThingID m_groupStorageID;
	
	public SystemDirectoryService(IThingID dirServiceID) {
		super(dirServiceID);
	}

	public boolean isSystemDirectory() {
		return true;
	}

	public boolean supportsNestedGroups() {
		return true;
	}
	
	/**
	 * Reads the property straight from the thing, so attrName does not have to appear in
	 * getAttributeNames.
	 */
	public Object getAttribute(IURI principalURI, String attrName ) throws PortalException {
		SysDirPrincipalView dirPrincipal = (SysDirPrincipalView)getDirQueryProvider().lookup(principalURI);
		IThingID thingID = dirPrincipal.getInternalSysThingID();

		return ObjectUtil.getProperty(thingID.getThing(), attrName);
	}

	/**
	 * The update runs as the admin user and in the system locale, not as the caller.
	 */
	public void setAttribute( IURI principalURI, String attrName, Object attrValue ) throws PortalException {
		SysDirPrincipalView dirPrincipal = (SysDirPrincipalView)getDirQueryProvider().lookup(principalURI);
		IThingID thingID = dirPrincipal.getInternalSysThingID();
		IBasicMechanics principalMech = getBasicMechanics(thingID);
		IThingID userID = thingID.getMetaContext().getUserService().getAdminUserID();
		Map<String, Object> props = new HashMap<String, Object>();
		props.put( attrName, attrValue );
		DifferenceMap differences = principalMech.updateProperties(thingID, userID, props, getSystemLocale());

		// Writing a value equal to the current one gives an empty difference map, so no update
		// event is fired.
		if (!differences.isEmpty()) {
			principalMech.fireUpdatePropertiesEvent(thingID, userID, 512, differences);
		}
	}

	// principal type 0 is a user, anything else a group
	public List<String> getAttributeNames(int principalType, IURI principalURI) throws PortalException {
		// principalURI is ignored; the answer depends only on the type.
		return principalType == 0? USER_PROP_LIST : GROUP_PROP_LIST;
	}

	/**
	 * Titles come from the resource bundles in the same order as the names from getAttributeNames.
	 */
	public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale currentLocale) throws PortalException {
		String[] attrs = principalType == 0? getUserAttrTitleList(currentLocale) : getGroupAttrTitleList(currentLocale);
		return Arrays.asList(attrs);
	}

	public Map<String, Object> getAttributes(IURI principalURI) throws PortalException {
		SysDirPrincipalView dirPrincipal = (SysDirPrincipalView)getDirQueryProvider().lookup(principalURI);
		IThingID thingID = dirPrincipal.getInternalSysThingID();
		IThing thing = thingID.getThing();
		Map<String, Object> map = new HashMap<String, Object>();
		// Uses the principal's own type, so a user gets the six user properties and a group the
		// three group properties.
		Iterator<String> it = getAttributeNames( dirPrincipal.getType(), principalURI).iterator();
		while( it.hasNext() ) {
			// A property that fails to read is skipped, so the map can have fewer keys than there
			// are names; a null value is still stored.
			try {
				String name = it.next();
				Object value = ObjectUtil.getProperty( thing, name);
				map.put( name, value);
			} catch( Exception e ) {
			// attributes that cannot be read are left out
			}
		}

		return map;
	}

	/**
	 * Each element must be an IThingView; elements whose thing is not in state 1 are dropped, and
	 * the rest go through the cached wrap(int, IThingID).
	 */
	public IDirPrincipalList wrap(IListView<? extends IView> listView) throws PortalException {
		IDirPrincipalList result = new DirPrincipalListView();
		Iterator<?> it = listView.iterator();
		while(it.hasNext()) {
             IThingView thingView = (IThingView)it.next();
             IThingID thingID = thingView.getThingID();
             // only things in state 1 are wrapped
             if(thingID.getThing().getState() == 1) {
             	int type = getType(thingID);
    			result.add( wrap(type, thingID));
             }
        }
		return result; 
	}

	/**
	 * A null list, or a list whose getList returns null, gives an empty result.
	 */
	public IDirPrincipalList wrap( IThingIDList thingIDList ) throws PortalException {
		IDirPrincipalList result = new DirPrincipalListView();
		List<IThingID> list = null;
		if(thingIDList != null)
			list = thingIDList.getList();
		if(list == null)
			list = Collections.emptyList();
		Iterator<IThingID> it = list.iterator();
		while( it.hasNext() ) {
			IThingID thingID = it.next();
           if(thingID.getThing().getState() == 1) {
        	   	int type = getType(thingID);
   				result.add( wrap(type, thingID));
           }
        }
		return result; 
	}

	/**
	 * Returns the cached view when the thing ID was wrapped before; otherwise it builds a user
	 * view for type 0 and a group view for any other type.
	 */
	public IDirPrincipal wrap( int type, IThingID thingID ) throws PortalException {
		// First check if we've wrapped this thingID already
		IDirPrincipal dirPrincipal = m_dirCache.get(thingID);
		if (dirPrincipal != null)
			return dirPrincipal;

		IThing thing = thingID.getThing();
		String dn = DirectoryTools.normalizeDN((String) ObjectUtil.getProperty(thing, PROPERTY_DN));
		String email = (String) ObjectUtil.getProperty(thing, PROPERTY_EMAIL);
		if (0 == type)
			dirPrincipal = new SysDirUserView(thingID, m_dirServiceID, dn, type, thing.getName(), email);
		else
			dirPrincipal = new SysDirGroupView(thingID, m_dirServiceID, dn, type, thing.getName(), email);

		if (logger.isDebugEnabled())
			logger.debug(String.format("Caching system principal with keys: %s, %s, %s",
					thingID.toString(), dirPrincipal.getDN(), dirPrincipal.getDirectoryURI()));

		// Cache primary, secondary & dir URI keys
		m_dirCache.put(thingID, dirPrincipal);
		// Caching under the DN and the directory URI as well lets lookups by any of the three keys
		// return the same view object.
		m_dirCache.put(dirPrincipal.getDN(), dirPrincipal);
		m_dirCache.put(dirPrincipal.getDirectoryURI(), dirPrincipal);

		return dirPrincipal;
	}
	
	/**
	 * Type 0 selects user storage; every other value selects group storage.
	 */
	public IThingID getStorageIDForType(int type) throws PortalException {
		IThingID thingID = (type == 0) ? 
				getUserStorageID() : getGroupStorageID(); 
		return thingID;
	}

	/**
	 * If acquireURI throws or returns null, the field stays null and the next call tries again.
	 */
	public IThingID getUserStorageID() throws PortalException {
		if (m_userStorageID == null)
			m_userStorageID = (IThingID)PortalSystem.getPortalSystem().acquireURI(USER_STORAGE_ALIAS);
		return m_userStorageID;
	}

	public IThingID getGroupStorageID() throws PortalException {
		if (m_groupStorageID == null)
			m_groupStorageID = (IThingID)PortalSystem.getPortalSystem().acquireURI(GROUP_STORAGE_ALIAS);
		return m_groupStorageID;
	}
	
	/**
	 * The mechanics returned for the thing is cast, so a thing whose mechanics is not container
	 * mechanics causes a ClassCastException.
	 */
	public IContainerMechanics getContainerMechanics(IThingID thingID) throws PortalException {
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		return (IContainerMechanics) mm.getMechanics(thingID);
	}
	
	public IBasicMechanics getBasicMechanics(IThingID thingID) throws PortalException {
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		return (IBasicMechanics) mm.getMechanics(thingID);
	}

	public Locale getSystemLocale() throws PortalException {
		return getGlobalProvider().getPortalSystemLocale();
	}

	/**
	 * For example, an xtype name of "WM_XT_SYSDIRUSER" gives 0, while the group xtype or any
	 * unknown name gives 1.
	 */
	public int getType(IThingID thingID) throws PortalException{
		int xtypeID = thingID.getThing().getXTypeID();
		String xtypeName = thingID.getMetaContext().getXTypeService().getXTypeName(xtypeID);
		if(USER_XTYPE.equalsIgnoreCase(xtypeName)) {
			return 0; 
		} 
		return 1;
	}

	/**
	 * Reverses getType for the two known xtypes; every nonzero type resolves the group xtype ID.
	 */
	public int getXTypeID(int type) throws PortalException{
		String xtypeName;
		if(type == 0) {
			xtypeName = USER_XTYPE;
		} else {
			xtypeName = GROUP_XTYPE;
		}
		return m_dirServiceID.getMetaContext().getXTypeService().getXTypeID(xtypeName);
	}

	protected void onShutdown() {
	}

	/**
	 * The providers and the cache are assigned before metadata initialization, and later lookups,
	 * wrap and testConnection read these fields.
	 */
	protected void onInitialize() throws PortalException {
		m_dirConfig = new SystemDirConfig(this);
		m_dirQueryProvider = new SystemDirQueryProvider(this);
		m_dirPrincipalProvider = new SystemDirPrincipalProvider(this);
		m_dirCache = new SystemDirCache(this);
		
		new SystemDirServiceInitializer().initializeMetadata();
	}
	
	/**
	 * Slots 0 to 5 follow USER_PROPS; if any bundle or key lookup fails, the whole call fails with
	 * a PortalException.
	 */
	private String[] getUserAttrTitleList(Locale locale) throws PortalException {
		String[] attrList = new String[6];
		try {
			attrList[0] = localize(PROPERTY_FIRSTNAME, true, locale);
			attrList[1] = localize(PROPERTY_LASTNAME, true, locale);
			attrList[2] = localize(PROPERTY_EMAIL, true, locale);
			attrList[3] = localize(PROPERTY_PASSWORD, true, locale);
			attrList[4] = localize(PROPERTY_DN, true, locale);
			attrList[5] = localize(PROPERTY_NAME, true, locale);
		} catch (Exception e) {
			throw new PortalException(e);
		}
		return attrList;
	}
	
	/**
	 * Slots 0 to 2 follow GROUP_PROPS and use the group bundle.
	 */
	private String[] getGroupAttrTitleList(Locale locale) throws PortalException {
		String[] attrList = new String[3];
		try {
			attrList[0] = localize(PROPERTY_GROUPNAME, false, locale);
			attrList[1] = localize(PROPERTY_EMAIL, false, locale);
			attrList[2] = localize(PROPERTY_DN, false, locale);
		} catch (Exception e) {
			throw new PortalException(e);
		}
		return attrList;
	}
	
	/**
	 * Loads the bundle class by name on each call and builds the key from a fixed prefix, so
	 * "email" becomes "javax.portlet.preference.name.email".
	 */
	@SuppressWarnings("unchecked")
	private static String localize(String keySuffix,
			boolean isUser, Locale locale) throws Exception {
		
		Class<? extends ResourceBundle> clazz = isUser ?
				(Class<? extends ResourceBundle>)ObjectUtil.getClass(USER_RESOURCE_BUNDLE) :
					(Class<? extends ResourceBundle>)ObjectUtil.getClass(GROUP_RESOURCE_BUNDLE);

		return PortalSystem.localizeMessage( clazz, 
				"javax.portlet.preference.name."+keySuffix, //$NON-NLS-1$
				new Object[]{}, false);
	}
	
	/**
	 * Returns true only when the URI named by the "dir.admin.user" alias resolves to a principal.
	 * A PortalException is logged and gives false, while other runtime exceptions reach the
	 * caller.
	 */
	public boolean testConnection() {
		try {
			return (null != m_dirQueryProvider.lookup(PortalSystem.getPortalSystem().acquireURI("dir.admin.user"))) ? true
					: false;
		} catch (PortalException e) {
			logger.error(e.getMessage());
		}

		return false;
	}
}
