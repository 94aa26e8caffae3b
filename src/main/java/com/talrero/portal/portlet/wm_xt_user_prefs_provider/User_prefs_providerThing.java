/*
 * Keeps one string property, prefStore, as extended info of a meta-service thing and exposes it as
 * java.util.Properties in XML form. Reads go through loadPrefStore, which hits the DBO storage
 * service only when m_hasPrefStore is false or loadAll is set, and getPreferences parses the
 * string once into the preferences cache and hands out clones. Writes run the other way:
 * setPreferences serializes to XML, and setPrefStore loads, assigns, clears the cache and saves,
 * with a refresh of the thing after each save. invalidate resets the flags and the cache so the
 * next read goes back to storage.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_provider;

import com.talrero.caf.common.StringTools;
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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public class User_prefs_providerThing extends Form {    
	private static final long serialVersionUID = 5735619344636336380L;

	private transient boolean m_hasXInfo = false;

    public static final String DBO_NAME = "wm_xt_user_prefs_provider";

    public static final String PROPERTY_PREFSTORE = "prefStore";
    public static final String PROPERTY_PREFSTORE_DEFAULT = "";

    public User_prefs_providerThing() {
    }

    public User_prefs_providerThing(IThingID thingID) {
        super(thingID);
    }

    /**
     * Resolves this type's XType ID from DBO_NAME in the default meta context, so no instance is
     * needed.
     */
    public static int getClassXTypeID() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getXTypeService().getXTypeID(User_prefs_providerThing.DBO_NAME);
    }

    ///////////////////////////////////////////
    //
    // ExtendedInfo
    //
    ///////////////////////////////////////////

    //**************************************
    // central storage
    //**************************************

    protected String m_prefStore = PROPERTY_PREFSTORE_DEFAULT;
    /**
     * Transient, so a deserialized instance starts with false and reloads prefStore on first read,
     * even though m_prefStore itself was serialized.
     */
    private transient boolean m_hasPrefStore = false;

    protected void loadPrefStore() throws MetaException {
        // Skips storage when already loaded, unless the inherited loadAll flag asks for a full
        // reload.
        if (m_hasPrefStore&&!loadAll) return;
        IDBOStorageService  dboStorageService = getDBOStorageService();
        boolean loaded =  dboStorageService.loadExtendedInfo(this, new String[]{PROPERTY_PREFSTORE});
        // When the storage call reports false, setDefaults runs instead; it is empty here, so
        // m_prefStore keeps its current value.
        if(!loaded){
            setDefaults();
        }
        m_hasPrefStore = true;
        preferences=null;
     }

    protected void savePrefStore() throws MetaException {
        m_hasPrefStore = false; // invalidate the object so we repopulate it only if necessary
        try {
            IDBOStorageService dboStorageService = getDBOStorageService();  
            dboStorageService.saveExtendedInfo(this,  new String[]{PROPERTY_PREFSTORE});
        } finally {
            // Runs even when the save throws, so the thing is refreshed either way; on failure
            // m_hasPrefStore stays false and the next read reloads from storage.
            mc.getThingService().refreshThing(getThingID(),false);
        }
        m_hasPrefStore=true;
    }

    //**************************************
    // PrefStore property
    //**************************************
    public void setPrefStore(String value) throws MetaException {
        // Loading first sets the flag; the value is then overwritten and the cache cleared before
        // saving, so after a successful save getPrefStore returns this value without a reload.
        loadPrefStore();
        m_prefStore = value;
        preferences=null;
        savePrefStore();
    }

    /** Like setPrefStore but does not do a pre-load or post-save.
     */
    public void setPrefStoreValue(String value) {
        // Does not clear preferences, so getPreferences may keep returning the old parsed values
        // until a load, invalidate or setPrefStore clears the cache.
        m_prefStore = value;
    }

    public String getPrefStore() throws MetaException{
        loadPrefStore();
        return m_prefStore;
    }
    
    /** Like getPrefStore but does not load first.
     */
    public String getPrefStoreValue() throws MetaException{
        return m_prefStore;
    }

    /**
     * Cached parse of prefStore; null means the next getPreferences must parse again.
     */
    Properties preferences=null;
    
    public Properties getPreferences() throws MetaException{
       try {
           Properties p = preferences;
           if(p==null){
               p = new Properties();
               String prefStore = getPrefStore();
        		       
        		// An empty prefStore gives zero bytes and skips parsing, yielding empty
        		// Properties, since parsing empty input as XML would throw.
        		byte[] streamBytes = prefStore.getBytes(StringTools.SYSTEM_ENCODING);
        		if( streamBytes.length > 0 ) { 
        		    ByteArrayInputStream is = new ByteArrayInputStream(streamBytes);
        		    p.loadFromXML(is);
        		} 
        		preferences=p;
           }
		   // Returns a clone so callers cannot alter the cached copy; any failure, including a
		   // null prefStore or malformed XML, surfaces as a MetaException.
		   return (Properties)p.clone();
		} catch (Exception e) {
			throw new MetaException(e);
		}
        
    }
    
    public void setPreferences(Properties prefs) throws MetaException {
        try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Writes XML with an empty comment in SYSTEM_ENCODING and decodes with the same encoding,
        // so getPreferences can re-encode and parse it; a null prefs throws NullPointerException,
        // which is not wrapped.
        prefs.storeToXML(baos,"",StringTools.SYSTEM_ENCODING);
        setPrefStore(new String(baos.toByteArray(),StringTools.SYSTEM_ENCODING));
        } catch(IOException e) {
	      throw new MetaException(e);
	  	}
    }
    
    
    private static final String[] ALL_PROPS = new String[]{  
        PROPERTY_PREFSTORE
    };

    
    protected void setDefaults() throws MetaException {
    }


    ///////////////////////////////////////////
    //
    // Properties <--> Fields Support
    //
    ///////////////////////////////////////////

    /**
     * Sets a collection of properties.
     * <p>
     */
    @Override
	public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException {
        // The parent applies its own properties first; its DifferenceMap then goes with ALL_PROPS
        // and the converter to the inherited four-argument overload, whose result is returned.
        DifferenceMap dmap = super.setProperties(map);
        return setProperties(map,ALL_PROPS,dmap,getPropertyTypeConverter());
    }
    
    /** Gets a type converter for the attributes of this thing.
     * 
     */
    protected IObjectConverter getPropertyTypeConverter() throws MetaException {
	    try {
	        IContext context = null;
	        IPortletInfo portletInfo = null;
	        DateConverter dateConverter = null;
	        // A converter is built only when some listed property has type Date, fetching the
	        // context and portlet info at most once; prefStore is a String, so with the current
	        // list nothing is added and null is returned.
	        for(int i = 0;i<ALL_PROPS.length;i++){
	            PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
	            
	            if(Date.class == propDesc.getPropertyType()){
	                if(dateConverter==null){
	            	    dateConverter = new DateConverter();
	                }
	                if(context==null){
	                    IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
	                    context = cp.acquireContext(true);
	                }
	                if(portletInfo==null){
	                    IPortletProvider  portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
	                    portletInfo = portletProvider.getPortletInfo(getThingID());
	                }
	                dateConverter.addDateFormatter(ALL_PROPS[i],portletInfo.getDateFormatForProperty(context,ALL_PROPS[i]));
	            }
	        }
	        return dateConverter;
	    } catch (PortalException pe){
	        throw new MetaException(pe);
	    }
	}

    ///////////////////////////////////////////
    //
    // Utility methods helpful in subclasses
    //
    ///////////////////////////////////////////

    protected static IDBOStorageService getDBOStorageService() {
    	// Uses the default meta context on each call, not the instance's mc field that
    	// savePrefStore uses for the refresh.
    	IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext mc = mm.getDefaultContext();
        return mc.getDBOStorageService();
    }

    ///////////////////////////////////////////
    // basic attributes load/save
    ///////////////////////////////////////////

    protected void loadBasicAttrs() throws MetaException {
        setDefaults();
    }

    protected void saveBasicAttrs() throws MetaException {
    }

    @Override
    protected void invalidate(){
        super.invalidate();
        // Clearing both flags and the cache makes the next getter reload prefStore from storage
        // and parse it again.
        m_hasXInfo=false;
        m_hasPrefStore=false;
        preferences=null;
    }
    
    @Override
    public void loadExtendedInfo() throws MetaException {
        // The parent loads first, then basic attributes, then prefStore, which is skipped if
        // already loaded unless loadAll is set.
        super.loadExtendedInfo();
        loadBasicAttrs();
        loadPrefStore();
    }
    
    @Override
    public void saveExtendedInfo() throws MetaException {
        // Saves in the same order as loading; saveBasicAttrs is empty here, so after the parent
        // only prefStore is written, followed by a refresh.
        super.saveExtendedInfo();
        saveBasicAttrs();
        savePrefStore();
    }
}
