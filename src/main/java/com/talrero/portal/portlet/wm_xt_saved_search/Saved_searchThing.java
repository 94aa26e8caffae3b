package com.talrero.portal.portlet.wm_xt_saved_search;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.IObjectConverter;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.convert.DateConverter;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.Map;

/**
 * Stored form for a saved search with two extended properties, searchTerms and global, each loaded
 * lazily and cached until invalidate() clears the flags.
 */
public class Saved_searchThing extends Form
{
    /**
     * Tracks whether global has been loaded; transient, so a deserialized instance reloads from
     * storage on first access.
     */
    private transient boolean m_hasXInfo = false;
    
	//##MDLPropBegin:* XTYPE-PROPERTY-BEAN 
	
	public static final String DBO_NAME = "wm_xt_saved_search";
	
	public static final String PROPERTY_SEARCHTERMS = "searchTerms";
	public static final String PROPERTY_SEARCHTERMS_DEFAULT = "";
	protected String m_searchTerms = "";
	/**
	 * Separate flag from m_hasXInfo, so searchTerms and global load independently.
	 */
	private transient boolean m_hasSearchTerms = false;
	
	public static final String PROPERTY_GLOBAL = "global";
	public static final String PROPERTY_GLOBAL_DEFAULT = "true";
	protected String m_global = "true";
	
	
	/**
	 * Drives setProperties and the converter lookup; a new property must be added here or it is
	 * skipped during bulk updates.
	 */
	private static final String[] ALL_PROPS = new String[]{ PROPERTY_SEARCHTERMS, PROPERTY_GLOBAL };
	
	//##MDLPropEnd:*
	
	//##MDLStatic:*
	//##MDLDeployVars:*
	
	public Saved_searchThing()
	{
		super();
	}
	
	public Saved_searchThing(IThingID thingID)
	{
		super(thingID);
	}
    
    public static int getClassXTypeID()
    {
        return ((IMetaManager)PortalSystem.getMetaProvider()).getDefaultContext().getXTypeService().getXTypeID("wm_xt_saved_search");
    }
	//##MDLMethodBegin:protected:writebean:* searchTerms
	/**
	 * Loads the searchTerms property into memory.
	 * 
	 * @throws MetaException
	 */
	protected void loadSearchTerms() throws MetaException
	{
	    // With loadAll set, every call goes back to storage even when the value is cached.
	    if (m_hasSearchTerms && (loadAll == false))
	    {
	        return;
	    }
	    
        IDBOStorageService dboStorageService = getDBOStorageService();
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{PROPERTY_SEARCHTERMS});
        if (!loaded)
        {
            // When nothing is stored, setDefaults runs; it currently assigns nothing, so the field
            // keeps its initial "" or the last set value.
            setDefaults();
        } 
        m_hasSearchTerms = true;
	}
	
	 /**
     * Saves the searchTerms property to backing storage.
     * 
     * @throws MetaException
     */
	protected void saveSearchTerms() throws MetaException
	{
	    // Cleared first so that, if the save throws, the next read reloads from storage instead of
	    // trusting the in-memory value.
	    m_hasSearchTerms = false;

	    try {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[]{PROPERTY_SEARCHTERMS});
        } finally {
            // Runs on both success and failure, so the cached thing is refreshed even after a
            // failed save.
            mc.getThingService().refreshThing(getThingID(), false);
        }
	    
	    m_hasSearchTerms = true;
	}
	
	 /**
     * Sets the value of the searchTerms property and saves it.
     * 
     * @param String value of the property to be set.
     * @see #getSearchTerms()
     * @throws MetaException
     */
	public void setSearchTerms(String value) throws MetaException
	{
	    // Loads before overwriting so storage is read once before the save, keeping the cached
	    // flag consistent.
	    loadSearchTerms(); 
	    this.m_searchTerms = value;
		saveSearchTerms();
	}
	
	 /**
     * Sets the internal bean value of the searchTerms property. This method does not access storage service but works with internal bean in-memory data.
     * 
     * @param String value of the property to be set.
     * @see #getSearchTermsValue()
     * @see #saveSearchTerms()
     * 
     */
	public void setSearchTermsValue(String value)
	{
		this.m_searchTerms = value;
	}


	/**
     * Gets the value of the searchTerms property.
     * 
     * @return String value of the searchTerms property.
     * @throws MetaException
     * @see #setSearchTerms(String)
     */
	public String getSearchTerms() throws MetaException
	{
		loadSearchTerms();
		return m_searchTerms;
	}
	
    /**
     * Gets the inner bean value of the searchTerms property. This method does not access storage service but works with internal bean in-memory data.
     * 
     * @return String value of the searchTerms property.
     * @see #setSearchTermsValue(String)
     * @throws MetaException
     */
	public String getSearchTermsValue() throws MetaException
	{
		return m_searchTerms;
	}
	
	//##MDLMethodEnd:*

	//##MDLMethodBegin:protected:writebean:* global
	
	 /**
     * Sets the value of the global property and saves it.
     * 
     * @param String value of the property to be set. Max. length: 25 characters.
     * @see #getGlobal()
     * @throws MetaException
     */
	public void setGlobal(String value) throws MetaException
	{
		
        // Loading first keeps the flag set, so a later getGlobal does not reload and overwrite the
        // new value with the stored one.
        loadBasicAttrs();
	    setGlobalValue(value);
		saveBasicAttrs();
	}
    /**
     * Sets the internal bean value of the global property. This method does not access storage service but works with internal bean in-memory data.
     * Values longer than 25 characters are truncated to the first 25 characters.
     * 
     * @param String new value of the property. Max. length: 25 characters.
     * @see #getGlobalValue()
     * @see #saveBasicAttrs()
     * 
     */
	public void setGlobalValue(String value)
	{
	    // Truncates to the 25-character limit, e.g. a 30-character value keeps its first 25
	    // characters; null passes through unchanged.
	    if ((value != null) && (value.length() > 25))
        {
	        m_global = value.substring(0, 25);
        } else
	    {
	        m_global = value;
	    }
	}


	/**
     * Gets the value of global property.
     * 
     * @return String value of global property
     * @throws MetaException
     * @see #setGlobal(String)
     */
	public String getGlobal() throws MetaException
	{
	    loadBasicAttrs();
		return m_global;
	}
	
    /**
     * Gets the inner bean value of global property. This method does not access storage service but works with internal bean in-memory data.
     * This method will not convert the property value.
     * 
     * @return String value of the global property.
     * @see #setGlobalValue(String)
     * @throws MetaException
     */
	public String getGlobalValue() throws MetaException
	{
		return m_global;
	}
	
	//##MDLMethodEnd:*

	/**
	 * Sets default values for all properties.
	 */
	protected void setDefaults() throws MetaException
	{

		//##MDLSetDefaultsPropBegin:*
		//##MDLSetDefaultsPropEnd:*
	}


	//##MDLCodeBegin:*
	public DifferenceMap setProperties(Map<String,? extends Object>map) throws MetaException
    {
        // Base properties are applied first; the returned difference map is then extended with
        // this type's own properties.
        DifferenceMap dmap = super.setProperties(map);
        
        return setProperties(map,ALL_PROPS,dmap,getPropertyTypeConverter());
    }

    /**
     * Returns null when no property is of type Date, which holds for both current String
     * properties.
     */
    protected IObjectConverter getPropertyTypeConverter() throws MetaException
    {
        try
        {
            IContext context = null;
            IPortletInfo portletInfo = null;

            DateConverter dateConverter = null;
            for(int i=0;i<ALL_PROPS.length;i++)
            {
                PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this,ALL_PROPS[i]);
                if(Date.class == propDesc.getPropertyType())
                {
                    if(dateConverter==null)
                        dateConverter = new DateConverter();
                    
                    if(context==null)
                    {
                        // The context and portlet info are fetched once, only when the first Date
                        // property is found, and reused for the rest.
                        context = ((IContextProvider)PortalSystem.getContextProvider()).acquireContext(true);
                    }
                    
                    if(portletInfo==null)
                    {
                        IPortletProvider portletProvider = (IPortletProvider)PortalSystem.getPortletProvider();
                        portletInfo = portletProvider.getPortletInfo(getThingID());
                    }
                    
                    dateConverter.addDateFormatter(ALL_PROPS[i],portletInfo.getDateFormatForProperty(context,ALL_PROPS[i]));
                }            
            }
            return dateConverter;
        }catch(PortalException pe)
        {
            // Portal errors are rewrapped so callers deal only with MetaException.
            throw new MetaException(pe);
        }
    }    
    
    /**
     * Gets hold of the storage service for this bean (thus encapsulates the knowledge of at which level
     * of hierarchy the properties are stored).
     * 
     * @return com.talrero.portal.service.meta2.IDBOStorageService
     */
    protected static IDBOStorageService getDBOStorageService() {
        IMetaManager mm =  (IMetaManager)PortalSystem.getMetaProvider();
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }
    /**
     * Loads basic DBO attributes into memory. Only the first method call retrieves data from backing storage, 
     * followed calls use the in-memory representation unless this.loadAll is true.
     * 
     * @throws MetaException
     */

    protected void loadBasicAttrs() throws MetaException
    {
        // Same caching rule as loadSearchTerms, but for the global property.
        if (m_hasXInfo && (loadAll == false))
        {
            return;
        }

        IDBOStorageService dboStorageService = getDBOStorageService();
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{PROPERTY_GLOBAL});
        if (!loaded)
        {
            setDefaults();
        } 
        m_hasXInfo = true;
    }
    
    /**
     * Saves the global property to backing storage.
     * 
     * @throws MetaException
     */
    protected void saveBasicAttrs() throws MetaException
    {   
        // Unlike saveSearchTerms, the m_hasXInfo flag is left unchanged here, whether the save
        // succeeds or fails.
        try {
                IDBOStorageService dboStorageService = getDBOStorageService();
                dboStorageService.saveExtendedInfo(this, new String[]{PROPERTY_GLOBAL});
            } finally {
                mc.getThingService().refreshThing(getThingID(), false);
            }
     }
     
    /**
     * Clears both load flags so the next getter reads fresh values from storage.
     */
    protected void invalidate()
    {
        super.invalidate();
        m_hasXInfo = false;
        m_hasSearchTerms = false;
    }
		
    /**
     * The base part loads first, then global, then searchTerms.
     */
    public void loadExtendedInfo() throws MetaException
    {
        super.loadExtendedInfo();
        loadBasicAttrs();
        loadSearchTerms();
    }
    
    public void saveExtendedInfo() throws MetaException
    {
        // Saving runs in the same order as loading; a failure in an earlier step skips the later
        // saves.
        super.saveExtendedInfo();
        saveBasicAttrs();
        saveSearchTerms();
    }	//##MDLCodeEnd:*

}
