package com.talrero.portal.portlet.wm_xt_fabrictasklink;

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
  * The wm_xt_fabrictasklink Thing implementation.
  */
public class FabrictasklinkThing extends Link
{
	private static final long serialVersionUID = -8767041757572907952L;

    /**
     * Transient, so it starts false after deserialization; invalidate also clears it.
     */
    private transient boolean m_hasXInfo = false;

	/** 
	  * Default constructor
	  */
	public FabrictasklinkThing()
	{
		super();
	    
	}
  
	/** 
	  * Constructor.
	  */
	public FabrictasklinkThing(IThingID thingID)
	{
		super(thingID);
	}
  
	 /**
	 * @return The xtypeID for this dbo type.
	 */
	public static int getClassXTypeID()
	{
		// Resolves the meta manager on every call; nothing is cached here.
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class); 
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}
    
    protected void invalidate() {
    	// Parent state is cleared first, then the local flag, so a reload sees no stale extended
    	// info.
    	super.invalidate();
    	m_hasXInfo = false;
    }
  

	/**
	 * Load extended info.
	 * 
	 * @exception MetaException
	 */
	public void loadExtendedInfo() throws MetaException
	{
		super.loadExtendedInfo();
		// Runs after the parent load so defaults apply on top of loaded values.
		loadBasicAttrs();
	}
    
	/**
	 * Save extended info.
	 */
	public void saveExtendedInfo() throws MetaException
	{
		super.saveExtendedInfo();
		// Parent fields are saved before this xtype's own attributes.
		saveBasicAttrs();
	}
    
	/** 
	  * Save basic attributes.
	  */
	protected void saveBasicAttrs() throws MetaException
	{
		// no complex attrs.
	}
    
	/** 
	  * Load basic attributes.
	  */
	protected void loadBasicAttrs() throws MetaException
	{
		// set any defaults needed.
		setDefaults();
	}
    
	/**
	 * Set any defaults. subclasses can override to provide meta specific defaults.
	 */
	protected void setDefaults() throws MetaException
	{
		// no defaults.
	}
    
	/**
	 * Sets the given properties, including those of this xtype.
	 */
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException
	{
 		DifferenceMap dmap = super.setProperties(map);
 		// ALL_PROPS is empty, so this pass adds no xtype-specific keys to the parent's difference
 		// map.
 		return setProperties(map,ALL_PROPS,dmap);
	}
    
	/** An array containing all of the property keys for this xtype. */
	public static final String[] ALL_PROPS = new String[] { };
	
	/** The DBO name for this dbo type. */
	public static final String DBO_NAME = "wm_xt_fabrictasklink";

    protected static IDBOStorageService getDBOStorageService() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class); 
        IMetaContext metaContext = mm.getDefaultContext();

        return metaContext.getDBOStorageService();
    }
}
