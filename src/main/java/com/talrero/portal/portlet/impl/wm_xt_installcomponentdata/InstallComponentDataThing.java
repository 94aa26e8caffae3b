package com.talrero.portal.portlet.impl.wm_xt_installcomponentdata;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Content;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * Represents a Meta 2 install component data Thing.
 */
public class InstallComponentDataThing extends Content implements IInstallComponentData, IInstallComponentDataConstants
{
	/**
	 * Basic constructor
	 */
	public InstallComponentDataThing()
	{
	}

	/**
	 * Create an InstallComponentDataThing bound to the Thing associated with the id
	 * @param pThingID
	 */
	public InstallComponentDataThing(IThingID pThingID)
	{
	    super (pThingID);
	}

	/**
	 * Get the class XType ID from the context by using the class name.
	 * @return int - the XTypeID as registered in the xtype table in the database
	 */
	public static int getClassXTypeID()
	{
	    // Uses the default meta context, not one given by the caller.
	    return ((IMetaManager) PortalSystem.getMetaProvider ()).getDefaultContext ().getXTypeService ().getXTypeID (DBO_NAME);
	}	

	protected String [] getAllPropertyNames() {
		return ALL_PROPS;
	}
    
	/** Whether the xinfo information has been loaded or not */
	private transient boolean m_hasXInfo = false;

	/** Our properties */
	protected String m_version = PROPERTY_VERSION_DEFAULT;
	/**
	 * Both fields start at their defaults so reads before loading return empty strings.
	 */
	protected String m_buildNumber = PROPERTY_BUILDNUMBER_DEFAULT;

	/**
	 * Each getter loads once, and loads again after invalidate() or when loadAll is set.
	 */
	public String getVersion() throws MetaException { loadBasicAttrs(); return m_version; }

	/**
	 * Loading before the write keeps the other attribute from being saved with a stale default.
	 */
	public void   setVersion(String pVersion) throws MetaException { loadBasicAttrs(); m_version = pVersion; saveBasicAttrs(); }

	public void   setVersionValue(String pVersion) {
		// Sets the field only, without calling "loadBasicAttrs()" and "saveBasicAttrs()".
		m_version = pVersion;
	}

	public String getBuildNumber() throws MetaException { loadBasicAttrs(); return m_buildNumber; }

	public void   setBuildNumber(String pBuildNumber) throws MetaException { loadBasicAttrs(); m_buildNumber = pBuildNumber; saveBasicAttrs(); }

	public void   setBuildNumberValue(String pBuildNumber) {
		// Sets the field only, without calling "loadBasicAttrs()" and "saveBasicAttrs()".
		m_buildNumber = pBuildNumber;
	}

	/**
	 * Invalidate various data
	 */
	protected void invalidate ()
	{
	    // Clearing the flag makes the next getter reload the attributes from storage.
	    super.invalidate ();

	    // reset xinfo data
		
		m_hasXInfo = false;
	}
	
	public void loadExtendedInfo() throws MetaException
	{
		super.loadExtendedInfo();
		loadBasicAttrs();
	}

	public void saveExtendedInfo() throws MetaException
	{
		super.saveExtendedInfo();
		saveBasicAttrs();
	}

	/**
	 * Save the basic set of extended attributes and refresh the Thing
	 * @throws MetaException
	 */
	protected void saveBasicAttrs() throws MetaException
	{
	  	// The refresh in finally runs even when the save throws, so cached state is dropped either
	  	// way.
	  	try {
	  		IDBOStorageService dboStorageService = getDBOStorageService();
	  		dboStorageService.saveExtendedInfo(this, new String [] {PROPERTY_VERSION, PROPERTY_BUILDNUMBER});
	  	} finally
	  	{
			// The false argument is passed to refreshThing unchanged.
			mc.getThingService().refreshThing(getThingID(), false);
	  	}
	}

	/**
	 * Load the basic set of extended attributes
	 * @throws MetaException
	 */
	protected void loadBasicAttrs() throws MetaException
	{
		// Skips storage once loaded unless loadAll forces a full reload.
		if(m_hasXInfo&&!loadAll)
			return;

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String [] {PROPERTY_VERSION, PROPERTY_BUILDNUMBER});
		// A missing row is not an error; the fields are reset to empty defaults.
		if(!loaded)         // if not found:
			setDefaults();  // set the default values
		// The flag is set even after defaulting, so a missing row is not queried again until
		// invalidation.
		m_hasXInfo = true;
	}

	/** Set default values for the attributes */
	protected void setDefaults() throws MetaException {
		m_version = PROPERTY_VERSION_DEFAULT;
		m_buildNumber = PROPERTY_BUILDNUMBER_DEFAULT;
	}

	public DifferenceMap setProperties(Map<String, ? extends Object> pMap)
			throws MetaException {
		DifferenceMap dmap = super.setProperties(pMap);
		// Base properties are set first, and then only the names in ALL_PROPS are applied into the
		// same difference map.
		return setProperties(pMap, getAllPropertyNames(), dmap);
	}

	/** Returns the version without loading it */
	public String getVersionValue() {
		// It is important to avoid calling "loadBasicAttrs()"
		// in this path.
		return m_version;
	}

	/** Returns the build number without loading it */
	public String getBuildNumberValue() {
		// It is important to avoid calling "loadBasicAttrs()"
		// in this path.
		return m_buildNumber;
	}

	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager mm = (IMetaManager) PortalSystem.getMetaProvider ();
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}

}
