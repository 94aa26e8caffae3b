package com.talrero.portal.portlet.wm_pap_attrib_map;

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
 * Represents a single "pap_attrib_map" DBO object.
 * 
 */
public class Pap_attrib_mapThing extends Form
{
	/**
	 * Kept fixed so serialized instances stay readable; the transient loaded flags are not
	 * serialized and come back false.
	 */
	private static final long serialVersionUID = -5167095869414054863L;
	
	/**
	 * The name of this dbo.
	 */
	public static final String DBO_NAME = "wm_pap_attrib_map";
		
	/** DBO extended property: typeList key */
	public static final String PROPERTY_TYPELIST = "typeList";

	/** DBO extended property: typeList default value (if none defined in the dbo) */
	public static final String PROPERTY_TYPELIST_DEFAULT = "";
	
	/** DBO extended property: typeList */
	protected String m_typeList = PROPERTY_TYPELIST_DEFAULT;
	/** DBO extended property: typeList caching */
	private transient boolean m_hasTypeList = false;
		
	/** DBO extended property: nameList key */
	public static final String PROPERTY_NAMELIST = "nameList";

	/** DBO extended property: nameList default value (if none defined in the dbo) */
	public static final String PROPERTY_NAMELIST_DEFAULT = "";
	
	/** DBO extended property: nameList */
	protected String m_nameList = PROPERTY_NAMELIST_DEFAULT;
	/** DBO extended property: nameList caching */
	private transient boolean m_hasNameList = false;
		
	/** DBO extended property: displayList key */
	public static final String PROPERTY_DISPLAYLIST = "displayList";

	/** DBO extended property: displayList default value (if none defined in the dbo) */
	public static final String PROPERTY_DISPLAYLIST_DEFAULT = "";
	
	/** DBO extended property: displayList */
	protected String m_displayList = PROPERTY_DISPLAYLIST_DEFAULT;
	/** DBO extended property: displayList caching */
	private transient boolean m_hasDisplayList = false;
		
	/** DBO extended property: valueList key */
	public static final String PROPERTY_VALUELIST = "valueList";

	/** DBO extended property: valueList default value (if none defined in the dbo) */
	public static final String PROPERTY_VALUELIST_DEFAULT = "";
	
	/** DBO extended property: valueList */
	protected String m_valueList = PROPERTY_VALUELIST_DEFAULT;
	/** DBO extended property: valueList caching */
	private transient boolean m_hasValueList = false;
		
	/** All property keys */
	private static final String[]
			ALL_PROPS =
					{
					"nameList",
					"typeList",
					"displayList",
					"valueList",
					};

	/**
	 * Constructor.
	 */
	public Pap_attrib_mapThing()
	{
		super();
	}

	/**
	 * Constructor.
	 * @param thingID
	 */
	public Pap_attrib_mapThing(IThingID thingID)
	{
		super(thingID);
	}
	
	

	/**
	 * Get the XType id for the wm_pap_attrib_map dbo class
	 *
	 * @return XType id of wm_pap_attrib_map dbo class
	 */
	public static int getClassXTypeID() 
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}	

	/**
	 * Load the typeList attribute
	 *
	 * @throws MetaException the exception
	 */
	protected void loadTypeList() throws MetaException
	{
		// Each property is fetched from storage at most once until invalidate clears its flag,
		// unless loadAll forces a reload every time.
		if (m_hasTypeList && !loadAll) return; 

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_TYPELIST});
		// When storage has no row, setDefaults runs; it is empty here, so the field keeps its
		// empty-string default.
		if (!loaded) setDefaults();
		m_hasTypeList = true;
	}

	/**
	 * Save the typeList attribute
	 *
	 * @throws MetaException the exception
	 */
	protected void saveTypeList() throws MetaException
	{
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_TYPELIST});
		}
		finally
		{
			// Runs even when the save throws, so the cached thing is refreshed and does not keep a
			// value storage may not hold.
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	/**
	 * Set the typeList property for this DBO object.
	 *
	 * @param value the typeList property to set
	 * @throws MetaException the exception
	 */
	public void setTypeList(String value) throws MetaException 
	{
		// Loading first marks the property as loaded, so a later get does not overwrite the new
		// value with the stored one.
		loadTypeList();
		m_typeList = value;
		saveTypeList();
	}
	
	/**
	 * Same as setTypeList but only sets the in memory value.
	 *
	 * @param value the value
	 */
	public void setTypeListValue(String value)
	{
		// Nothing is saved and the loaded flag is not set, so a later getTypeList may replace this
		// value from storage.
		m_typeList = value;
	}

	/**
	 * Retrieve the typeList property for this DBO object.
	 *
	 * @return the typeList property value
	 * @throws MetaException the exception
	 */
	public String getTypeList() throws MetaException 
	{
		loadTypeList();
		return m_typeList;
	}

	
	/**
	 * Load the nameList attribute
	 *
	 * @throws MetaException the exception
	 */
	protected void loadNameList() throws MetaException
	{
		// Same caching rule as loadTypeList: one load per flag unless loadAll is set.
		if (m_hasNameList && !loadAll) return; 

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_NAMELIST});
		if (!loaded) setDefaults();
		m_hasNameList = true;
	}

	/**
	 * Save the nameList attribute
	 *
	 * @throws MetaException the exception
	 */
	protected void saveNameList() throws MetaException
	{
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_NAMELIST});
		}
		finally
		{
			// Refreshes the cached thing whether or not the save succeeded.
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	/**
	 * Set the nameList property for this DBO object.
	 *
	 * @param value the nameList property to set
	 * @throws MetaException the exception
	 */
	public void setNameList(String value) throws MetaException 
	{
		// Load before assigning, or the next get would reload and drop the new value.
		loadNameList();
		m_nameList = value;
		saveNameList();
	}
	
	/**
	 * Same as setNameList but only sets the in memory value.
	 *
	 * @param value the value
	 */
	public void setNameListValue(String value)
	{
		// In memory only; a later getNameList can reload over it because the flag is untouched.
		m_nameList = value;
	}

	/**
	 * Retrieve the nameList property for this DBO object.
	 *
	 * @return the nameList property value
	 * @throws MetaException the exception
	 */
	public String getNameList() throws MetaException 
	{
		loadNameList();
		return m_nameList;
	}

	
	/**
	 * Load the displayList attribute
	 *
	 * @throws MetaException the exception
	 */
	protected void loadDisplayList() throws MetaException
	{
		// Same caching rule as loadTypeList: one load per flag unless loadAll is set.
		if (m_hasDisplayList && !loadAll) return; 

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_DISPLAYLIST});
		if (!loaded) setDefaults();
		m_hasDisplayList = true;
	}

	/**
	 * Save the displayList attribute
	 *
	 * @throws MetaException the exception
	 */
	protected void saveDisplayList() throws MetaException
	{
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_DISPLAYLIST});
		}
		finally
		{
			// Refreshes the cached thing whether or not the save succeeded.
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	/**
	 * Set the displayList property for this DBO object.
	 *
	 * @param value the displayList property to set
	 * @throws MetaException the exception
	 */
	public void setDisplayList(String value) throws MetaException 
	{
		// Load before assigning, or the next get would reload and drop the new value.
		loadDisplayList();
		m_displayList = value;
		saveDisplayList();
	}
	
	/**
	 * Same as setDisplayList but only sets the in memory value.
	 *
	 * @param value the value
	 */
	public void setDisplayListValue(String value)
	{
		// In memory only; a later getDisplayList can reload over it because the flag is untouched.
		m_displayList = value;
	}

	/**
	 * Retrieve the displayList property for this DBO object.
	 *
	 * @return the displayList property value
	 * @throws MetaException the exception
	 */
	public String getDisplayList() throws MetaException 
	{
		loadDisplayList();
		return m_displayList;
	}

	
	/**
	 * Load the valueList attribute
	 *
	 * @throws MetaException the exception
	 */
	protected void loadValueList() throws MetaException
	{
		// Same caching rule as loadTypeList: one load per flag unless loadAll is set.
		if (m_hasValueList && !loadAll) return; 

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_VALUELIST});
		if (!loaded) setDefaults();
		m_hasValueList = true;
	}

	/**
	 * Save the valueList attribute
	 *
	 * @throws MetaException the exception
	 */
	protected void saveValueList() throws MetaException
	{
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_VALUELIST});
		}
		finally
		{
			// Refreshes the cached thing whether or not the save succeeded.
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	/**
	 * Set the valueList property for this DBO object.
	 *
	 * @param value the valueList property to set
	 * @throws MetaException the exception
	 */
	public void setValueList(String value) throws MetaException 
	{
		// Load before assigning, or the next get would reload and drop the new value.
		loadValueList();
		m_valueList = value;
		saveValueList();
	}
	
	/**
	 * Same as setValueList but only sets the in memory value.
	 *
	 * @param value the value
	 */
	public void setValueListValue(String value)
	{
		// In memory only; a later getValueList can reload over it because the flag is untouched.
		m_valueList = value;
	}

	/**
	 * Retrieve the valueList property for this DBO object.
	 *
	 * @return the valueList property value
	 * @throws MetaException the exception
	 */
	public String getValueList() throws MetaException 
	{
		loadValueList();
		return m_valueList;
	}

	
	/**
	 * Set the DBO default extended DBO values.
	 *
	 * @throws MetaException the exception
	 */
	protected void setDefaults() throws MetaException 
	{
	}

	
	/**
	 * Sets the properties on the given object and returns a differencemap indicating what (if anything) changed.
	 * 
	 * @param map The map of properties
	 * 
	 * @return A DifferenceMap indicating what changed.
	 * @throws MetaException the meta exception
	 */
	@Override
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException
	{
		DifferenceMap dmap = super.setProperties(map);
		// The base class changes are applied first and their difference map is carried into the
		// pass over this class's four keys, so one map reports both.
		return setProperties(map, ALL_PROPS, dmap);
	}


	/**
	 * Gets the property keys for this class.
	 * @return The array of keys for this class.
	 */
	public static String[] getPropertyKeys()
	{
		// Returns the shared array itself, so a caller that writes into it changes the keys used
		// by setProperties.
		return ALL_PROPS;
	}


	/**
	 * Invalidate the object (flag each property as unloaded).
	 *
	 */
	@Override
	protected void invalidate()
	{
		super.invalidate(); 

		// All four flags are cleared together so the next get of any property reads storage again.
		m_hasNameList =
		m_hasTypeList =
		m_hasDisplayList =
		m_hasValueList = false;
	}

	/**
	 * Load (if needed) all extended DBO property values.
	 *
	 * @throws MetaException the exception
	 */
	@Override
	public void loadExtendedInfo() throws MetaException
	{
		// Each load call below honours its own flag, so properties already loaded are not fetched
		// again.
		super.loadExtendedInfo();

		// Load the extended attributes.
		loadNameList();
		loadTypeList();
		loadDisplayList();
		loadValueList();
	}

	/**
	 * Save all extended DBO property values that have been set to the DBO.
	 *
	 * @throws MetaException the exception
	 */
	@Override
	public void saveExtendedInfo() throws MetaException
	{
		// Each save below also refreshes the thing, so one full save causes four refreshes.
		super.saveExtendedInfo();

		// Save the extended attributes.
		saveNameList();
		saveTypeList();
		saveDisplayList();
		saveValueList();
	}

	/**
	 * Same as get but only works if the value is already cached.
	 * 
	 * @return value
	 */
	public String getNameListValue()
	{
		// Returns the field without loading; before a load it is the empty default.
		return m_nameList;
	}	

	/**
	 * Same as get but only works if the value is already cached.
	 * 
	 * @return value
	 */
	public String getTypeListValue()
	{
		return m_typeList;
	}	

	/**
	 * Same as get but only works if the value is already cached.
	 * 
	 * @return value
	 */
	public String getDisplayListValue()
	{
		return m_displayList;
	}	

	/**
	 * Same as get but only works if the value is already cached.
	 * 
	 * @return value
	 */
	public String getValueListValue()
	{
		return m_valueList;
	}	

	/**
	 * Get the dbo storage service.
	 *
	 * @return the dbo storage service
	 */
	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		// Storage always goes through the default meta context, not the context the thing was
		// loaded in.
		IMetaContext mcontext = mm.getDefaultContext();		
		IDBOStorageService	managedDBOService = mcontext.getDBOStorageService();
		return managedDBOService;
	}

}
