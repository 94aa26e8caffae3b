/*
 * Stores two string properties, roleList and attribList, for one stored object of the type named
 * by DBO_NAME, using the DBO storage service of the default meta context. Each getter and each
 * full setter first runs that property's load method, which fetches only that one property and
 * sets a flag so later calls skip the fetch. A full setter then saves only its own property and
 * refreshes the thing in the thing service. invalidate clears the flags so the next access
 * reloads, and the ...Value accessors read or write the field in memory without loading or saving.
 */
package com.talrero.portal.portlet.wm_pap_role_member;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

public class Pap_role_memberThing extends Form
{
    private static final long serialVersionUID = 3098979346405906832L;
    
    private transient boolean m_hasXInfo = false;
    public static final String DBO_NAME = "wm_pap_role_member";
    // Property: roleList
    public static final String PROPERTY_ROLELIST = "roleList";
    public static final String PROPERTY_ROLELIST_DEFAULT = "";
    protected String m_roleList = PROPERTY_ROLELIST_DEFAULT;
    /**
     * Transient, so a deserialized copy starts with the flag false and reloads roleList on first
     * access.
     */
    private transient boolean m_hasRoleList = false;
    // Property: attribList
    public static final String PROPERTY_ATTRIBLIST = "attribList";
    public static final String PROPERTY_ATTRIBLIST_DEFAULT = "";
    protected String m_attribList = PROPERTY_ATTRIBLIST_DEFAULT;
    private transient boolean m_hasAttribList = false;

    /**
     * The order and contents of this array decide which keys setProperties copies and which names
     * the attribute provider treats as its own stored attributes.
     */
    private static final String[] ALL_PROPS = new String[] {
        PROPERTY_ROLELIST,
        PROPERTY_ATTRIBLIST,
    };

    public Pap_role_memberThing()
    {
    }

    public Pap_role_memberThing(IThingID thingID)
    {
        super(thingID);
    }

    /**
     * Returns the XType ID for this thing's database object type.
     * @return the XType ID number of this database object type.
     */
    public static int getClassXTypeID()
    {
    	// Looks up the ID by name through the default context on every call; nothing is cached
    	// here.
    	IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);		 	
    	return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
    }

    protected void loadRoleList() throws MetaException
    {
        // Skips the fetch once the property is loaded, unless the inherited loadAll flag forces a
        // reload.
        if (m_hasRoleList && !loadAll)
        {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_ROLELIST });
        if (!loaded)
        {
            // setDefaults is empty in this class, so when nothing is loaded the field keeps its
            // current value, which starts as the empty string.
            setDefaults();
        }
        // Set even when the load returned false, so a missing record is not fetched again until
        // invalidate clears the flag.
        m_hasRoleList = true;
    }
    
    protected void saveRoleList() throws MetaException
    {
        try
        {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_ROLELIST });
        }
        finally
        {
            // Runs in finally, so the thing is refreshed even when the save throws.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }
    
    public void setRoleList(String value) throws MetaException
    {
        // Loading first marks the property as loaded, so a later getRoleList does not overwrite
        // the new value with the stored one.
        loadRoleList();
        m_roleList = value;
        saveRoleList();
    }
    
    public void setRoleListValue(String value)
    {       
    	// Changes memory only and leaves the loaded flag alone; if the flag is still false, the
    	// next getRoleList loads and replaces this value.
    	m_roleList = value;
    }
    
    public String getRoleList() throws MetaException
    {
        loadRoleList();
        return m_roleList;      
    }
    
    protected void loadAttribList() throws MetaException
    {
        if (m_hasAttribList && !loadAll)
        {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService();
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_ATTRIBLIST });
        if (!loaded)
        {
            setDefaults();
        }
        m_hasAttribList = true;
    }
    
    protected void saveAttribList() throws MetaException
    {
        try
        {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_ATTRIBLIST });
        }
        finally
        {
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }
    
    public void setAttribList(String value) throws MetaException
    {
        loadAttribList();
        // Same order as setRoleList: load, assign, then save only attribList.
        m_attribList = value;
        saveAttribList();
    }
    
    public void setAttribListValue(String value)
    {       
    	m_attribList = value;
    }
    
    public String getAttribList() throws MetaException
    {
        loadAttribList();
        return m_attribList;      
    }

    protected void setDefaults() throws MetaException
    {
    }
    
    @Override
    public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException
    {
        DifferenceMap dmap = super.setProperties(map);
        // The base class applies the map first; only the keys in ALL_PROPS are then applied here,
        // into the same difference map.
        return setProperties(map, ALL_PROPS, dmap);
    }
    
    public static String[] getPropertyKeys()
    {
        return ALL_PROPS;
    }        
    
    @Override
    protected void invalidate()
    {
        super.invalidate();
        // Clearing every flag makes the next getter or load call fetch that property again.
        m_hasXInfo = false;        
        m_hasRoleList = false;
        m_hasAttribList = false;        
    }
        
    @Override
    public void loadExtendedInfo() throws MetaException
    {
    	super.loadExtendedInfo();
        // Runs after the base load; each call still skips a property that is already loaded unless
        // loadAll is set.
        loadRoleList();
        loadAttribList();
    }

    @Override
    public void saveExtendedInfo() throws MetaException
    {
    	super.saveExtendedInfo();
        // Each of these saves refreshes the thing in its finally block, so a full save refreshes
        // it twice.
        saveRoleList();
        saveAttribList();
    }

    public String getRoleListValue()
    {
        return m_roleList;
    }    
             
    public String getAttribListValue()
    {
        return m_attribList;
    }    
    
	protected static IDBOStorageService getDBOStorageService() 
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);		 
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
	}
    
}
