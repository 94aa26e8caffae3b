package com.talrero.portal.portlet.wm_xt_restfullink;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Link;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * IThing implementation for the restfullink xType.
 */
public class RestfullinkThing extends Link {
    private static final long serialVersionUID = -5429034441389438861L;

    /**
     * Tracks whether baseID, uriID and newTab are loaded; transient, so a deserialized instance
     * reloads them on first access.
     */
    private transient boolean m_hasXInfo = false;

    public static final String DBO_NAME = "wm_xt_restfullink";

    public static final String PROPERTY_BASEID = "baseID";
    public static final String PROPERTY_BASEID_DEFAULT = "";
    protected String m_baseID = PROPERTY_BASEID_DEFAULT;

    public static final String PROPERTY_URIID = "uriID";
    public static final String PROPERTY_URIID_DEFAULT = "";
    protected String m_uriID = PROPERTY_URIID_DEFAULT;

    public static final String PROPERTY_LINKPARAMS = "linkParams";
    public static final String PROPERTY_LINKPARAMS_DEFAULT = "";
    protected String m_linkParams = PROPERTY_LINKPARAMS_DEFAULT;
    
    /**
     * Separate flag because linkParams is loaded and saved apart from the other three attributes.
     */
    private transient boolean m_hasLinkParams = false;

    public static final String PROPERTY_NEWTAB = "newTab";
    public static final boolean PROPERTY_NEWTAB_DEFAULT = false;
    protected boolean m_newTab = PROPERTY_NEWTAB_DEFAULT;


    /**
     * Properties handled by setProperties beyond those of Link.
     */
    private static final String[] ALL_PROPS = {PROPERTY_BASEID, PROPERTY_URIID, PROPERTY_LINKPARAMS, PROPERTY_NEWTAB};


    /**
     * No-arg constructor.  Be sure to call setThingID.
     */
    public RestfullinkThing() {
        super();
    }

    /**
     * Constructs a new restfullinkThing, with the passed in identity.
     * @param thingID The identity.
     */
    public RestfullinkThing(IThingID thingID) {
    	super(thingID);
    }
    
    /**
     * Returns the XType ID for this thing.
     * @return The XType ID for this thing.
     */
    public static int getClassXTypeID() {
        // Looks the id up through the default meta context on each call rather than caching it.
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
    }

    //  baseID

    /**
     * Sets the base link URL.
     * @param value the new value.
     * @throws MetaException When something bad happens.
     */
    public void setBaseID(String value) throws MetaException {
        // Loads first so the save, which writes all three basic attributes, does not overwrite
        // uriID and newTab with unloaded defaults.
        loadBasicAttrs();
        setBaseIDValue(value);
        saveBasicAttrs();
    }

    /**
     * Sets the base link URL.  This is an internal method meant
     * to be called when the DBO Storage service is loading the object.
     * Does not perform a load.
     * @param value the new value.
     */
    public void setBaseIDValue(String value) {
        // Values longer than 128 characters are silently cut to the first 128, e.g. a
        // 200-character URL keeps characters 0 to 127; null is stored as is.
        if ((value != null) && (value.length() > 128)) {
            m_baseID = value.substring(0, 128);
        } else {
            m_baseID = value;
        }
    }

    /**
     * Gets the base link URL.
     * @return the base link URL.
     * @throws MetaException When something bad happens.
     */
    public String getBaseID() throws MetaException  {
        loadBasicAttrs();
        return m_baseID;
    }

    // uriID

    /**
     * Sets the destination page.
     * @param value the new value.
     * @throws MetaException When something bad happens.
     */
    public void setUriID(String value) throws MetaException {
        // Same load-set-save order as setBaseID, since the three attributes are saved together.
        loadBasicAttrs();
        setUriIDValue(value);
        saveBasicAttrs();
    }

    /**
     * Sets the destination page.  This is an internal method meant
     * to be called when the DBO Storage service is loading the object.
     * Does not perform a load.
     * @param value the new value.
     */
    public void setUriIDValue(String value) {
        // Truncated to 128 characters like baseID; null passes through.
        if ((value != null) && (value.length() > 128)) {
            m_uriID = value.substring(0, 128);
        } else {
            m_uriID = value;
        }
    }

    /**
     * Gets the destination page.
     * @return the destination page.
     * @throws MetaException When something bad happens.
     */
    public String getUriID() throws MetaException  {
        loadBasicAttrs();
        return m_uriID;
    }
    
    // linkParams
   
    /**
     * Loads extended attributes from the database.
     * @throws MetaException When something bad happens.
     */
    protected void loadLinkParams() throws MetaException {
        // Skips the storage call once loaded unless loadAll forces a reload.
        if (m_hasLinkParams && !loadAll) {
            return;
        }

        IDBOStorageService dboStorageService = getDBOStorageService();
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_LINKPARAMS});
        // When nothing is stored the defaults hook runs; the field keeps its current value since
        // the hook is empty here.
        if (!loaded) {
            setDefaults();
        }
        m_hasLinkParams = true;
    }

    /**
     * Saves extended attributes to the database.
     * @throws MetaException When something bad happens.
     */
    protected void saveLinkParams() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_LINKPARAMS});
        } finally {
            // Refresh runs in finally so the cached thing is refreshed even when the save throws.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }
    
    /**
     * Sets the parameter list to pass to the page
     * @param value the new value.
     * @throws MetaException When something bad happens.
     */
    public void setLinkParams(String value) throws MetaException {
        // Load before setting so a later lazy load does not replace the new value.
        loadLinkParams();
        m_linkParams = value;
        saveLinkParams();
    }

    /**
     * Sets the parameter list to pass to the page.  This is an internal method meant
     * to be called when the DBO Storage service is loading the object.
     * Does not perform a load.
     * @param value the new value.
     */
    public void setLinkParamsValue(String value) {
        // Unlike the other setters, no length limit is applied to linkParams.
        m_linkParams = value;
    }

    /**
     * Gets the parameter list to pass to the page.
     * @return the parameter list to pass to the page.
     * @throws MetaException When something bad happens.
     */
    public String getLinkParams() throws MetaException  {
        loadLinkParams();
        return m_linkParams;
    }    
    
    // newTab    
    
    /**
     * Sets whether or not this link should open in a new tab.
     * @param value the new value.
     * @throws MetaException When something bad happens.
     */
    public void setNewTab(boolean value) throws MetaException {
        loadBasicAttrs();
        setNewTabValue(value);
        saveBasicAttrs();
    }

    /**
     * Sets whether or not this link should open in a new tab.  This is an internal method meant
     * to be called when the DBO Storage service is loading the object.
     * Does not perform a load.
     * @param value the new value.
     */
    public void setNewTabValue(boolean value) {
        m_newTab = value;
    }

    /**
     * Returns whether or not this link should open in a new tab.
     * @return True if this link should open in a new tab.
     * @throws MetaException When something bad happens.
     */
    public boolean getNewTab() throws MetaException  {
        loadBasicAttrs();
        return m_newTab;
    }

    /**
     * Returns whether or not this link should open in a new tab.  This is an internal method meant
     * to be called when the DBO Storage service is loading the object.
     * Does not perform a load.
     * @return True if this link should open in a new tab.
     * @throws MetaException When something bad happens.
     */
    public boolean getNewTabValue() throws MetaException  {
        // Declares MetaException though it only returns the field.
        return m_newTab;
    }


    /**
     * Hook for setting default values; does nothing here.
     * @throws MetaException When something bad happens.
     */
    protected void setDefaults() throws MetaException {
    }


    /**
     * Sets attributes of this restfullink.
     * @param map    The map object containing the attributes to be set.
     * @return map of actually updated properties or attributes.
     * @throws MetaException Thrown if error occurs.
     */
    public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException {
    	// Lets Link apply its own properties first, then applies ALL_PROPS into the same
    	// difference map.
    	DifferenceMap dmap = super.setProperties(map);
    	return setProperties(map, ALL_PROPS, dmap);
    }

    /**
    * Returns the BaseID.
    * @return The BaseID.
    */
    public String getBaseIDValue() {
        return m_baseID;
    }


    /**
     * Returns the UriID.
     * @return The UriID.
     */
     public String getUriIDValue() {
         return m_uriID;
     }
     
     /**
      * Returns the LinkParams.
      * @return The LinkParams.
      */
      public String getLinkParamsValue() {
          return m_linkParams;
      }      
      

    /**
     * Returns the DBO storage service for this object.
     * @return The DBO storage service for this object.
     */
    protected static IDBOStorageService getDBOStorageService() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }

    /**
     * Loads extended attributes from the database.
     * @throws MetaException When something bad happens.
     */
    protected void loadBasicAttrs() throws MetaException {
        // Loads baseID, uriID and newTab together and only once until invalidate or loadAll.
        if (m_hasXInfo && !loadAll) {
            return;
        }

        IDBOStorageService dboStorageService = getDBOStorageService();
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_BASEID, PROPERTY_URIID, PROPERTY_NEWTAB});
        if (!loaded) {
            setDefaults();
        }
        m_hasXInfo = true;
    }

    /**
     * Saves extended attributes to the database.
     * @throws MetaException When something bad happens.
     */
    protected void saveBasicAttrs() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_BASEID, PROPERTY_URIID, PROPERTY_NEWTAB});
        } finally {
            // Refresh runs even if the save fails, keeping the cached thing in step with storage.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    /**
     * Invalidates the extended attributes, forcing a full reload.
     */
    protected void invalidate() {
        // Both flags are cleared so the next getter reloads from storage.
        super.invalidate();
        m_hasXInfo = false;
        m_hasLinkParams = false;
    }

    /**
     * @see com.talrero.portal.service.meta2.thing.IThing#loadExtendedInfo()
     */
    public void loadExtendedInfo() throws MetaException {
        super.loadExtendedInfo();
        // Loads the superclass data before this type's attributes.
        loadBasicAttrs();
        loadLinkParams();
    }

    /**
     * @see com.talrero.portal.service.meta2.thing.IThing#saveExtendedInfo()
     */
    public void saveExtendedInfo() throws MetaException {
        // Saves in the same order as loading: superclass, basic attributes, then linkParams.
        super.saveExtendedInfo();
        saveBasicAttrs();
        saveLinkParams();
    }
}
