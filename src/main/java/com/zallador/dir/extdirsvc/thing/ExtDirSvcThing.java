/*
 * Stores the settings of an external directory service as a form thing with five persisted
 * properties. Each getter loads the properties from DBO storage on first use and returns the
 * field. Each setter loads, changes its field and saves all five back, then refreshes the thing
 * through the thing service even if the save throws. The Value accessors touch only the field, for
 * callers that load or save themselves. m_hasXInfo records that a load happened, and invalidate
 * clears it so the next access reads storage again.
 */
package com.zallador.dir.extdirsvc.thing;

import com.talrero.portal.service.dir.IDirServiceThing;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Configuration of an external directory service: whether it is enabled, its cache settings, the
 * name of the IExternalDirDataService that supplies the principals and the configuration text
 * passed to it. The m_hasXInfo flag is transient, so a deserialized copy loads its attributes
 * again on first access.
 */
public class ExtDirSvcThing extends Form implements IDirServiceThing {

	/**
	 * Set by loadBasicAttrs. While it is true and loadAll is off, later loads skip storage.
	 */
	private transient boolean m_hasXInfo = false;

	public static final String DBO_NAME = "wm_xt_extdirsvc";

	//serviceEnabled property
	public static final String PROPERTY_SERVICEENABLED = "serviceEnabled";
	/**
	 * These field defaults hold until a load replaces them; setDefaults leaves them untouched when
	 * storage has no record.
	 */
	public static final boolean PROPERTY_SERVICEENABLED_DEFAULT = true;
	protected boolean m_serviceEnabled = PROPERTY_SERVICEENABLED_DEFAULT;
	//end property serviceEnabled

	//cacheEnabled property
	public static final String PROPERTY_CACHEENABLED = "cacheEnabled";
	public static final boolean PROPERTY_CACHEENABLED_DEFAULT = true;
	protected boolean m_cacheEnabled = PROPERTY_CACHEENABLED_DEFAULT;
	//end property cacheEnabled

	//cacheTimeout property
	public static final String PROPERTY_CACHETIMEOUT = "cacheTimeout";
	public static final int PROPERTY_CACHETIMEOUT_DEFAULT = 3600;
	protected int m_cacheTimeout = PROPERTY_CACHETIMEOUT_DEFAULT;
	//end property cacheTimeout

	//dataProviderName property
	public static final String PROPERTY_DATAPROVIDERNAME = "dataProviderName";
	public static final String PROPERTY_DATAPROVIDERNAME_DEFAULT = "";
	protected String m_dataProviderName = PROPERTY_DATAPROVIDERNAME_DEFAULT;
	//end property dataProviderName

	//configData property
	public static final String PROPERTY_CONFIGDATA = "configData";
	public static final String PROPERTY_CONFIGDATA_DEFAULT = "";
	protected String m_configData = PROPERTY_CONFIGDATA_DEFAULT;
	//end property configData

	public  ExtDirSvcThing()
	{
		super();
	}

	public  ExtDirSvcThing(IThingID thingID)
	{
		super(thingID);
	}

	/**
	 * The load comes first because the save writes all five properties. Without it, the other four
	 * would be overwritten with whatever the fields held, possibly their defaults.
	 */
	public void setServiceEnabled(boolean value) throws MetaException {
		loadBasicAttrs();
		setServiceEnabledValue(value);
		saveBasicAttrs();
	}

	/**
	 * Changes only the field; nothing is persisted until saveBasicAttrs or saveExtendedInfo runs.
	 */
	public void setServiceEnabledValue(boolean value) {
		m_serviceEnabled = value;
	}

	public boolean getServiceEnabled() throws MetaException {
		loadBasicAttrs();
		return m_serviceEnabled;
	}

	public boolean getServiceEnabledValue() {
		return m_serviceEnabled;
	}

	public void setCacheEnabled(boolean value) throws MetaException {
		loadBasicAttrs();
		setCacheEnabledValue(value);
		saveBasicAttrs();
	}

	public void setCacheEnabledValue(boolean value) {
		m_cacheEnabled = value;
	}

	public boolean getCacheEnabled() throws MetaException {
		loadBasicAttrs();
		return m_cacheEnabled;
	}

	public boolean getCacheEnabledValue() {
		return m_cacheEnabled;
	}

	public void setCacheTimeout(int value) throws MetaException {
		loadBasicAttrs();
		setCacheTimeoutValue(value);
		saveBasicAttrs();
	}

	public void setCacheTimeoutValue(int value) {
		m_cacheTimeout = value;
	}

	public int getCacheTimeout() throws MetaException {
		loadBasicAttrs();
		return m_cacheTimeout;
	}

	public int getCacheTimeoutValue() {
		return m_cacheTimeout;
	}

	public void setDataProviderName(String value) throws MetaException {
		loadBasicAttrs();
		setDataProviderNameValue(value);
		saveBasicAttrs();
	}

	public void setDataProviderNameValue(String value) {
		m_dataProviderName = value;
	}

	public String getDataProviderName() throws MetaException {
		loadBasicAttrs();
		return m_dataProviderName;
	}

	public String getDataProviderNameValue() {
		return m_dataProviderName;
	}

	public void setConfigData(String value) throws MetaException {
		loadBasicAttrs();
		setConfigDataValue(value);
		saveBasicAttrs();
	}

	public void setConfigDataValue(String value) {
		m_configData = value;
	}

	public String getConfigData() throws MetaException {
		loadBasicAttrs();
		return m_configData;
	}

	public String getConfigDataValue() {
		return m_configData;
	}

	/**
	 * Empty, so when storage holds no record the values from the field initializers remain.
	 */
	protected void setDefaults() throws MetaException {
	}

	//override Form.setProperties for default values
	private static final String[] ALL_PROPS = {
		PROPERTY_SERVICEENABLED,
		PROPERTY_CACHEENABLED,
		PROPERTY_CACHETIMEOUT,
		PROPERTY_DATAPROVIDERNAME,
		PROPERTY_CONFIGDATA
	};

	/**
	 * The superclass applies the form's own properties first. The map, ALL_PROPS and that
	 * DifferenceMap then go to the three-argument overload, whose result is returned.
	 */
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap);
	}
	//end override Form.setProperties

	/**
	 * The configuration properties of the directory service, in storage order.
	 */
	public List<String> readDirServicePropertyNames() {
		// A fixed-size list, so add or remove throws UnsupportedOperationException.
		return Arrays.asList(ALL_PROPS);
	}

	// basic attributes management code below

	protected void loadBasicAttrs() throws MetaException {
		// loadAll comes from the superclass; when it is set, storage is read on every call, even
		// after an earlier load.
		if (m_hasXInfo && !loadAll)
			return;
		IDBOStorageService dboStorageService = getDBOStorageService();

		// All five properties are read in one call. On false, setDefaults runs; either way the
		// flag is set, so storage is not asked again until invalidate.
		boolean loaded = dboStorageService.loadExtendedInfo(this, ALL_PROPS);
		if (!loaded)
			setDefaults();
		m_hasXInfo = true;
	}

	protected void saveBasicAttrs() throws MetaException {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();

			dboStorageService.saveExtendedInfo(this, ALL_PROPS);
		} finally {
			// The refresh runs whether or not the save throws, and any exception still propagates
			// to the setter.
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	protected void invalidate()
	{
		super.invalidate();
		// After this, the next getter or setter reads the properties from storage again.
		m_hasXInfo = false;
	}

	//Extended Info Operations
	public void loadExtendedInfo() throws MetaException {
		// The superclass's extended info is loaded before the five service properties.
		super.loadExtendedInfo();
		loadBasicAttrs();
	}

	public void saveExtendedInfo() throws MetaException{
		super.saveExtendedInfo();
		saveBasicAttrs();
	}
	// end basic attributes management code

	protected static IDBOStorageService getDBOStorageService()
	{
		// Always the portal's default meta context, not the mc field that saveBasicAttrs uses for
		// the refresh.
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}
}
