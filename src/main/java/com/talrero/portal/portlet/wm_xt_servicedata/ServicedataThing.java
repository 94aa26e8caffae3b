/*
 * Keeps five extended properties of a service-data object in fields and moves them to and from the
 * DBO storage service of the default meta context. Each public setter loads all five, changes one
 * field through its matching *Value setter (which cuts strings to a length limit), then saves all
 * five and refreshes the thing through the inherited context's thing service. The public getters
 * load before reading, while the *Value getters and setters touch only the fields. m_hasXInfo
 * records that the fields are loaded; invalidate clears it, and the inherited loadAll flag forces
 * a reload on every access.
 */
package com.talrero.portal.portlet.wm_xt_servicedata;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.ComponentData;
import com.talrero.portal.service.meta2.system.IServiceThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

public class ServicedataThing extends ComponentData implements IServiceThing 
{

    /**
     * Transient, so a deserialized instance starts as false and reads storage on its first getter
     * or setter call.
     */
    private transient boolean m_hasXInfo = false;

    public static final String DBO_NAME = "wm_xt_servicedata";

    // Property: componentClassName
    public static final String PROPERTY_COMPONENTCLASSNAME = "componentClassName";
    public static final String PROPERTY_COMPONENTCLASSNAME_DEFAULT = "";
    protected String m_componentClassName = PROPERTY_COMPONENTCLASSNAME_DEFAULT;

    // Property: configFile
    public static final String PROPERTY_CONFIGFILE = "configFile";
    public static final String PROPERTY_CONFIGFILE_DEFAULT = "";
    protected String m_configFile = PROPERTY_CONFIGFILE_DEFAULT;

    // Property: type
    public static final String PROPERTY_TYPE = "type";
    public static final String PROPERTY_TYPE_DEFAULT = "";
    protected String m_type = PROPERTY_TYPE_DEFAULT;

    // Property: enabled
    public static final String PROPERTY_ENABLED = "enabled";
    public static final boolean PROPERTY_ENABLED_DEFAULT = false;
    protected boolean m_enabled = PROPERTY_ENABLED_DEFAULT;

    // Property: serviceType
    public static final String PROPERTY_SERVICETYPE = "serviceType";
    public static final String PROPERTY_SERVICETYPE_DEFAULT = "";
    protected String m_serviceType = PROPERTY_SERVICETYPE_DEFAULT;
    
    // Stored procedures
    private static final String SP_GET = "spwServiced937Get";
    private static final String SP_SET = "spwServiced937Set";

    /**
     * Each load, save and setProperties call passes this whole list, so a new stored property must
     * be named here to be included in them.
     */
    private static final String[] ALL_PROPS = {
        PROPERTY_COMPONENTCLASSNAME,
        PROPERTY_CONFIGFILE,
        PROPERTY_ENABLED,
        PROPERTY_TYPE,
        PROPERTY_SERVICETYPE
    };

    public ServicedataThing() {
    }

    
    
    public ServicedataThing( IThingID id ) {
        super( id );
    }
    /**
     * Resolves the ID on every call from the meta provider's default context.
     */
    public static int getClassXTypeID() {
        return ((IMetaManager)PortalSystem.getMetaProvider())
                .getDefaultContext().getXTypeService().getXTypeID("wm_xt_servicedata");
    }

    /**
      * Sets the ComponentClassName property.
    **/

    public void setComponentClassName(String value) throws MetaException {
        // Loading first matters because saveBasicAttrs passes all five fields to storage; without
        // it, fields not yet loaded would go out with their initial defaults.
        loadBasicAttrs();
        setComponentClassNameValue(value);
        saveBasicAttrs();
    }

    public void setComponentClassNameValue(String value) {
        if ((value != null) && (value.length() > 255)) {
            // A 300-character value keeps its first 255 characters; null passes through unchanged.
            m_componentClassName = value.substring(0, 255);
        } else {
            m_componentClassName = value;
        }
    }

    /**
      * Returns the ComponentClassName property.
    **/
    public String getComponentClassName()
            throws MetaException {
        loadBasicAttrs();
        return m_componentClassName;
    }

    /**
      * Sets the ConfigFile property.
    **/

    public void setConfigFile(String value) throws MetaException {
        loadBasicAttrs();
        setConfigFileValue(value);
        saveBasicAttrs();
    }

    public void setConfigFileValue(String value) {
        if ((value != null) && (value.length() > 100)) {
            // Same rule as componentClassName, with a limit of 100 characters.
            m_configFile = value.substring(0, 100);
        } else {
            m_configFile = value;
        }
    }

    /**
      * Returns the ConfigFile property.
    **/
    public String getConfigFile()
            throws MetaException {
        loadBasicAttrs();
        return m_configFile;
    }

    /**
      * Sets the Type property.
    **/

    public void setType(String value) throws MetaException {
        loadBasicAttrs();
        setTypeValue(value);
        saveBasicAttrs();
    }

    public void setTypeValue(String value) {
        if ((value != null) && (value.length() > 100)) {
            // Limit of 100 characters, as for configFile.
            m_type = value.substring(0, 100);
        } else {
            m_type = value;
        }
    }

    /**
      * Returns the Type property.
    **/
    public String getType()
            throws MetaException {
        loadBasicAttrs();
        return m_type;
    }

    /**
      * Sets the Enabled property.
    **/

    public void setEnabled(boolean value) throws MetaException {
        loadBasicAttrs();
        setEnabledValue(value);
        saveBasicAttrs();
    }

    public void setEnabledValue(boolean value) {
        m_enabled = value;
    }

    /**
      * Returns the Enabled property.
    **/
    public boolean getEnabled()
            throws MetaException {
        loadBasicAttrs();
        return m_enabled;
    }

    /**
      * Sets the ServiceType property.
    **/

    public void setServiceType(String value) throws MetaException {
        loadBasicAttrs();
        setServiceTypeValue(value);
        saveBasicAttrs();
    }

    public void setServiceTypeValue(String value) {
        if ((value != null) && (value.length() > 50)) {
            // The shortest limit: values over 50 characters keep only their first 50.
            m_serviceType = value.substring(0, 50);
        } else {
            m_serviceType = value;
        }
    }

    /**
      * Returns the ServiceType property.
    **/
    public String getServiceType()
            throws MetaException {
        loadBasicAttrs();
        return m_serviceType;
    }

    
    /**
     * Runs when storage reports nothing loaded; being empty, it leaves the fields at whatever
     * values they already hold.
     */
    protected void setDefaults() throws MetaException 
    {
        
    }

    public DifferenceMap setProperties( Map<String,? extends Object> map ) throws MetaException {
        // The base class applies its own properties first, and its DifferenceMap is handed to the
        // overload that applies the five names in ALL_PROPS.
        DifferenceMap dmap = super.setProperties( map);
        return setProperties( map, ALL_PROPS, dmap );
    }

    protected void loadBasicAttrs() throws MetaException {
        // Skips storage once the fields are loaded, unless the inherited loadAll flag is set.
        if( m_hasXInfo && !loadAll) return;
        
        IDBOStorageService dboStorageService = getDBOStorageService();
        
        boolean loaded = dboStorageService.loadExtendedInfo( this, ALL_PROPS);
        
        if (!loaded)
        {
			setDefaults();
        }
        // Set even when nothing was found, so a miss is not retried until invalidate; if the load
        // throws, the flag stays false.
        m_hasXInfo = true;
    }
    
    protected void saveBasicAttrs() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();        	
            dboStorageService.saveExtendedInfo( this, ALL_PROPS );
        } finally {
            // Placed in finally, so the thing is refreshed even when the save throws.
            mc.getThingService().refreshThing( getThingID(), false);
        }

    }

    protected void invalidate() {
        super.invalidate();
        // After this, the next public getter or setter reads storage again.
        m_hasXInfo = false;
    }

    public void loadExtendedInfo() throws MetaException {
        // The base class loads its data before this class's five properties are loaded.
        super.loadExtendedInfo();
        loadBasicAttrs();
    }

    public void saveExtendedInfo() throws MetaException {
        super.saveExtendedInfo();
        saveBasicAttrs();
    }
    
    
	/**
	 * Unlike getComponentClassName, this does no load, so it returns the initial default if
	 * nothing has been loaded yet.
	 */
	public String getComponentClassNameValue() 
	{
		return m_componentClassName;
	}

	
	public String getConfigFileValue() 
	{
		return m_configFile;
	}

	
	public boolean getEnabledValue() 
	{
		return m_enabled;
	}

	
	public String getTypeValue() 
	{
		return m_type;
	}

	
	public String getServiceTypeValue() 
	{
		return m_serviceType;
	}

	/**
	 * Resolved on each call, so it follows the meta provider's current default context.
	 */
	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager mm = (IMetaManager) PortalSystem.getMetaProvider();
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}
    
    
}
