package com.talrero.portal.portlet.impl.wm_xt_relativelink;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Link;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * Instantiate the Relativelink class. </p>
 * 
 */
public class RelativelinkThing
	extends Link
	implements IRelativelink, IRelativelinkConstants {

	/**
	 * Fixed serial id so serialized things still load when this class is recompiled.
	 */
	private static final long serialVersionUID = -3728001054080470224L;

    /**
     * Transient, so a deserialized thing reads its extended info again on first access.
     */
    private transient boolean m_hasXInfo = false;


	/**
	 * @return the proper xtype id for this class
	 */
	public static int getClassXTypeID() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}

	public RelativelinkThing() { }

	/**
	 * @param thingID
	 */
	public RelativelinkThing(IThingID thingID) {
		super(thingID);
	}
	
   /**
    * Resolves to the private ALL_PROPS of this class, not the empty one in IRelativelinkConstants,
    * since the class field hides the inherited one.
    */
   protected String[] getAllPropertyNames () {
      return ALL_PROPS;
    }
    
public static final String PROPERTY_NEWTAB = "newtab";
public static final boolean PROPERTY_NEWTAB_DEFAULT = false;

protected boolean m_newtab = PROPERTY_NEWTAB_DEFAULT;
/**
 * Sets an "newtab" property on this object.
 *@param value the new value
 
 */
public void setNewtab(boolean value) throws MetaException {
	// Load first so the save below writes current stored values for every other property, not
	// field defaults.
	loadBasicAttrs();
	setNewtabValue(value);
	saveBasicAttrs();
}
/**
 * Sets an "newtab" property without loading the extended info of this thing.
 *@param value the new value
 
 */
public void setNewtabValue(boolean value) {
	m_newtab = value;
}

/**
 * Gets an "newtab" property of this object.
 */
public boolean getNewtab() throws MetaException{
	loadBasicAttrs();
	return m_newtab;
}
/**
 * Gets an "newtab" property without loading the extended info of this thing.
 */
public boolean getNewtabValue() throws MetaException{
	return m_newtab;
}

/**
 * Hook for setting default values; there are none to set here.
 */
protected void setDefaults() throws MetaException {
	
}
	
/**
 * The extended properties stored for this xtype; only the newtab flag.
 */
private static final String[] ALL_PROPS = {PROPERTY_NEWTAB};
    public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException {
		// Base link properties are applied first, then this class's properties are merged into the
		// same difference map.
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, getAllPropertyNames(), dmap);
	}
    
    
    /**
     * Prefix the stored URL with the context path.
     */
    public String getURL() throws MetaException {
    	String linkURL = super.getURL();
    	IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);

    	// Stored URLs are relative to the context path, so it is prepended on every read, for
    	// example "/portal" and "/a/b" give a path under "/portal".
    	linkURL = PathUtil.appendPath(cp.getContextPath(), linkURL);
    	return linkURL;
    }
    
    /**
     * Remove context path from the URL if it is already part of the URL.
     * 
     * @param URL
     */
    public void setURL(String URL) throws MetaException {
    	String linkURL = URL;
    	
    	// A null URL is passed on unchanged.
    	if (linkURL != null) {
        	IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
	    	// Strips the context path so getURL does not prefix it twice, for example
	    	// "/portal/a/b" is stored as "/a/b". This is a plain prefix test, so "/portalx/a" also
	    	// loses its first seven characters.
	    	if (linkURL.startsWith(cp.getContextPath())) {
	    		int seglen = cp.getContextPath().length();
	    		linkURL = linkURL.substring(seglen);
	    	}    		
    	}
    	super.setURL(linkURL);    	
    }

  
	/**
	 * Get the IDBOStorageService for managing this managed DBO
	 */
	protected static IDBOStorageService getDBOStorageService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}	
    
	
	protected void loadBasicAttrs() throws MetaException {
        // Reads storage once per thing unless loadAll forces a reload; invalidate clears the flag.
        if (m_hasXInfo && loadAll != true) {
            return;
        } else {
            IDBOStorageService dboStorageService  =  getDBOStorageService();
            boolean loaded = dboStorageService.loadExtendedInfo(this, ALL_PROPS);
            // With no stored row, setDefaults runs, which sets nothing here, so m_newtab keeps its
            // current value.
            if(!loaded) {
                setDefaults();
            }
            // Set even when nothing was loaded, so an empty row is not read again.
            m_hasXInfo = true;	        
        }
	}
	
	protected void saveBasicAttrs() throws MetaException {
        try {
    		IDBOStorageService dboStorageService  =  getDBOStorageService();
    		dboStorageService.saveExtendedInfo(this, ALL_PROPS);
        } finally {
            // Runs even when the save throws, so cached copies of this thing are refreshed either
            // way.
            mc.getThingService().refreshThing(getThingID(), false);        
        }
	}
	
	  protected void invalidate() {
	      super.invalidate();
	      // Cleared after super.invalidate so the next getter reloads from storage.
	      m_hasXInfo = false;
    }

    public void loadExtendedInfo() throws MetaException {
        super.loadExtendedInfo();
        // Base link info is loaded before this class's own properties.
        loadBasicAttrs();
    }   

    public void saveExtendedInfo() throws MetaException {
        super.saveExtendedInfo();
        // Base link info is saved before this class's own properties.
        saveBasicAttrs();
    }
}
