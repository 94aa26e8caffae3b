package com.talrero.portal.portlet.wm_xt_role;

import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * Role form whose distinguished name comes from its name in the portal system locale and whose
 * role provider URI is kept as extended info.
 */
public class RoleThing extends Form implements DirSystem.ISystemRole {

	/**
	 * Default generated serialVersionUID
	 */
	private static final long serialVersionUID = -8800167113048384781L;
	/**
	 * Transient variables
	 */
	private transient boolean m_hasXInfo = false;
	/**
	 * Static constants
	 */
	public static final String DBO_NAME = "wm_xt_role";
	public static final String PROPERTY_ROLEPROVIDERURI = "roleProviderURI";
	public static final String PROPERTY_ROLEPROVIDERURI_DEFAULT = "";
	
	/**
	 * The specific class's variables
	 */
	protected String m_roleProviderURI = PROPERTY_ROLEPROVIDERURI_DEFAULT;
	/**
	 * Cached DN; null means it is rebuilt on the next getDn call. Both setName methods and
	 * invalidate clear it.
	 */
	protected String m_dn;

	/**
	 * for reflection
	 */
	public RoleThing() {
	}

	public RoleThing(IThingID thingID) {
		super(thingID);
	}

	/**
	 * Returns the distinguished name for this role.
	 *
	 * @return the distinguished name of the role
	 * @throws MetaException
	 *             if unable to retrieve the name for this role
	 * @see com.talrero.portal.service.dir.impl.DirSystem
	 */
	public String getDn() throws MetaException {
		if (m_dn == null) {
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			// The name is read in the portal system locale's language, so a role named "admin"
			// there gets the DN "uid=admin".
			m_dn = "uid=" + getName(gp.getPortalSystemLocale().getLanguage());
		}
		return m_dn;

	}

	/**
	 * Sets the current name for this role and clears its cached distinguished name.
	 *
	 * @param name
	 *            the name of target
	 * @param strISOLanguage
	 *            the strISOLanguage is the language(eg. en_US) of target name
	 * @throws MetaException
	 *             if unable to set the name for this role
	 */
	public void setName(String name, String strISOLanguage) throws MetaException {
		super.setName(name, strISOLanguage);
		// Clearing the cache here makes getDn pick up the new name and not return the old DN.
		m_dn = null;
	}

	public void setName(String name) throws MetaException {
		super.setName(name);
		m_dn = null;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public static int getClassXTypeID() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}

	/**
	 * Set the role provider URI for our Role.
	 *
	 * @see getRoleProviderURI
	 * @param value
	 *            roleProviderURI.
	 */
	public void setRoleProviderURI(String value) throws MetaException {
		// Loading first fills the other basic attributes from storage, so the save after it writes
		// back stored values and not blank ones.
		loadBasicAttrs();
		setRoleProviderURIValue(value);
		saveBasicAttrs();
	}

	public void setRoleProviderURIValue(String value) {
		// Values longer than 255 characters are cut to their first 255. Null is stored unchanged.
		if (value != null && value.length() > 255)
			m_roleProviderURI = value.substring(0, 255);
		else
			m_roleProviderURI = value;
	}

	/*** Extended properties ***/

	/**
	 * Returns the role provider URI, loading the extended info first.
	 * 
	 * @see getRoleProviderURIValue
	 */
	public String getRoleProviderURI() throws MetaException {
		loadBasicAttrs();
		return m_roleProviderURI;
	}

	protected void setDefaults() throws MetaException {
	}

	@SuppressWarnings("unchecked")
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
		DifferenceMap dmap = super.setProperties(map);

		// Only the names in ALL_PROPS are applied here, and the result is merged into the map
		// returned by the superclass.
		return setProperties(map, ALL_PROPS, dmap);
	}

	/**
	 * All properties implemented by this DBOThing
	 */
	private static final String[] ALL_PROPS = { PROPERTY_ROLEPROVIDERURI };

	/*** Load and save Extended Info ***/

	protected void loadBasicAttrs() throws MetaException {
		// Once loaded, storage is read again only when loadAll is set or invalidate has cleared
		// the flag.
		if (m_hasXInfo && !loadAll)
			return;
		boolean loaded = false;
		IDBOStorageService dboStorageService = getDBOStorageService();
		// populate the data member from DB.
		loaded = dboStorageService.loadExtendedInfo(this, new String[] { PROPERTY_ROLEPROVIDERURI }
		);

		// A failed load falls back to setDefaults, which does nothing here, so the fields keep
		// their current values.
		if (!loaded) // failure to load, default to new.
			setDefaults();

		// The flag is set even when loading failed, so there is no retry until invalidate runs.
		m_hasXInfo = true;
	}

	protected void saveBasicAttrs() throws MetaException {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] { PROPERTY_ROLEPROVIDERURI }
			);
		} finally {
			// refresh the cached thing even if saving failed
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	protected void invalidate() {
		super.invalidate();
		// The next read then loads from storage again, and the DN is rebuilt from the current
		// name.
		m_hasXInfo = false;
		m_dn = null;
	}

	public void loadExtendedInfo() throws MetaException {
		super.loadExtendedInfo();
		loadBasicAttrs();
	}

	public void saveExtendedInfo() throws MetaException {
		super.saveExtendedInfo();
		saveBasicAttrs();
	}

	/**
	 * Returns the role provider URI
	 *
	 * @return Returns the roleProviderURI
	 * @see setRoleProviderURI
	 */
	public String getRoleProviderURIValue() {
		return m_roleProviderURI;
	}

	/**
	 * Always uses the meta manager's default context, not the mc field of this thing.
	 */
	protected static IDBOStorageService getDBOStorageService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		// use the default context.
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}

}
