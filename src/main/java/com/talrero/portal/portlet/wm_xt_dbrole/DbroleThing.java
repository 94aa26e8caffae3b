/*
 * Holds three settings for a database role: the datasource, the user query and the group query,
 * each stored as extended info under its own property name. Each setting has a transient loaded
 * flag. Getters and setters load their setting lazily from the default DBO storage service, and
 * setters then save it and refresh the thing. invalidate clears every flag so the next access
 * reloads. loadExtendedInfo and saveExtendedInfo handle the base form first and then all three
 * settings.
 */
package com.talrero.portal.portlet.wm_xt_dbrole;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

public class DbroleThing extends Form {
	private static final long serialVersionUID = 1354950563340786138L;
    
    /**
     * Loaded flag for the datasource group; being transient, it is false again after
     * deserialization, so the value is reloaded.
     */
    private transient boolean m_hasXInfo = false;
    
    public DbroleThing() { super(); }
    public DbroleThing(IThingID thingID) { super(thingID); }

	public static final String DBO_NAME = "wm_xt_dbrole";

    /**
     * Resolves the type ID through the default meta context rather than through a context passed
     * in.
     */
    public static int getClassXTypeID() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
    }

	public static final String PROPERTY_DATASOURCE = "datasource";
	public static final String PROPERTY_DATASOURCE_DEFAULT = "";
	protected String m_datasource = PROPERTY_DATASOURCE_DEFAULT;

	/**
	 * Loading first sets the group's flag, so a later getDatasource does not reload over the new
	 * value unless loadAll is set or invalidate runs.
	 */
	public void setDatasource(String value) throws MetaException {
		loadBasicAttrs();
		setDatasourceValue(value);
		saveBasicAttrs();
	}

	/**
	 * Changes only the field, with no load or save. A value longer than 50 characters is cut to
	 * its first 50, so a 60-character name keeps characters 0 to 49; null is stored as is.
	 */
	public void setDatasourceValue(String value) {		
		if (value != null && value.length() > 50) {
			m_datasource = value.substring(0, 50);
				  		  	  }
		else{
			m_datasource = value;
		}
	}

	public String getDatasource() throws MetaException {
		loadBasicAttrs();
		return m_datasource;
	}

	public static final String PROPERTY_QUERYGROUP = "queryGroup";
	public static final String PROPERTY_QUERYGROUP_DEFAULT = "";
	protected String m_queryGroup = PROPERTY_QUERYGROUP_DEFAULT;
	private transient boolean m_hasQueryGroup = false;

	protected void loadQueryGroup() throws MetaException {
		// Returns early once loaded unless loadAll forces a fresh read. If storage reports nothing
		// loaded, setDefaults runs (empty in this class), and the flag is set either way.
		if (m_hasQueryGroup && !loadAll) return;
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{PROPERTY_QUERYGROUP} );
		if (!loaded) { setDefaults(); }
		m_hasQueryGroup = true;
	}

	protected void saveQueryGroup() throws MetaException {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[]{PROPERTY_QUERYGROUP});
		} finally {
			// The refresh is in finally so the thing is refreshed even when the save throws.
			mc.getThingService().refreshThing(this.getThingID(), false);
		}
	}

	public void setQueryGroup(String value) throws MetaException {
		loadQueryGroup();
		m_queryGroup = value;
		saveQueryGroup();
	}

	/**
	 * Unlike setQueryGroup, this touches only the field and neither loads nor saves.
	 */
	public void setQueryGroupValue(String value) {
		m_queryGroup = value;
	}

	public String getQueryGroup() throws MetaException {
		loadQueryGroup();
		return m_queryGroup;
	}

	public static final String PROPERTY_QUERYUSER = "queryUser";
	public static final String PROPERTY_QUERYUSER_DEFAULT = "";
	protected String m_queryUser = PROPERTY_QUERYUSER_DEFAULT;
	private transient boolean m_hasQueryUser = false;

	protected void loadQueryUser() throws MetaException {
		if (m_hasQueryUser && !loadAll) return;
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{PROPERTY_QUERYUSER} );
		if (!loaded) { setDefaults(); }
		m_hasQueryUser = true;
	}

	protected void saveQueryUser() throws MetaException {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[]{PROPERTY_QUERYUSER});
		} finally {
			mc.getThingService().refreshThing(this.getThingID(), false);
		}
	}

	public void setQueryUser(String value) throws MetaException {
		loadQueryUser();
		m_queryUser = value;
		saveQueryUser();
	}

	public void setQueryUserValue(String value) {
		m_queryUser = value;
	}

	public String getQueryUser() throws MetaException {
		loadQueryUser();
		return m_queryUser;
	}

	protected void setDefaults() throws MetaException {
	}

	/**
	 * The same list drives setProperties here and the role property names of the Dbrole bean.
	 */
	static public final String[] ALL_PROPS = {
		PROPERTY_DATASOURCE,
		PROPERTY_QUERYUSER,
		PROPERTY_QUERYGROUP,
 };

	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
		// The base form applies its own properties first; the three settings are then applied, and
		// their changes are added to the same difference map.
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap);
	}


	protected void loadBasicAttrs() throws MetaException {
		if (m_hasXInfo && !loadAll) return;
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{PROPERTY_DATASOURCE} );
		if (!loaded) { setDefaults(); }
		m_hasXInfo = true;
	}

	protected void saveBasicAttrs() throws MetaException {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[]{PROPERTY_DATASOURCE});
		} finally {
			mc.getThingService().refreshThing(this.getThingID(), false);
		}
	}

	/**
	 * Clears every loaded flag after the base invalidation, so each getter reads storage again.
	 */
	protected void invalidate() {
		super.invalidate();
		m_hasXInfo = false;
		// next ones for partial groups
		m_hasQueryUser = false;
		m_hasQueryGroup = false;
	}

	public void loadExtendedInfo() throws MetaException {
		// Each group makes its own storage call, so a full load reads storage three times after
		// the base form.
		super.loadExtendedInfo();
		loadBasicAttrs();
		loadQueryUser();
		loadQueryGroup();
	}

	public void saveExtendedInfo() throws MetaException {
		super.saveExtendedInfo();
		saveBasicAttrs();
		saveQueryUser();
		saveQueryGroup();
	}

	public String getDatasourceValue() { return m_datasource; }
	public String getQueryUserValue() { return m_queryUser; }
	public String getQueryGroupValue() { return m_queryGroup; }

	/**
	 * Uses the default context from PortalSystem, not the instance's mc, which this class uses
	 * only for the refresh after a save.
	 */
	protected static IDBOStorageService getDBOStorageService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}

}
