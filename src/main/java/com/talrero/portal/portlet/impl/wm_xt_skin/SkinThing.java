package com.talrero.portal.portlet.impl.wm_xt_skin;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * Skin thing whose three attributes are lazily loaded from DBO storage and written back on each
 * persisting setter.
 */
public class SkinThing extends Form implements ISkin, ISkinConstants
{
	private static final long serialVersionUID = -7843293593347467747L;
	/**
	 * Shared across all instances and filled on first use by getContextPath.
	 */
	protected static String m_contextPath;
	
	public SkinThing(){}
	
	/**
	 * c-tor for manually instantiated objects
	 * @param thingID
	 */
	public SkinThing(IThingID thingID)
	{
		super(thingID);
	}
	
	/**
	 * returns the XTypeID for this class. This is the per-class version
	 * used by static methods. 
	 * @return the XTypeID for this class
	 */
	public static int getClassXTypeID()
	{
		IMetaManager mm = PortalSystem.getComponentProvider( IMetaManager.class );
		return mm.getDefaultContext().getXTypeService().getXTypeID("wm_xt_skin");
	}

	//--------------------------------------------------------------------------

	/**
	 * @return 	thing properties array
	 */
	protected String[] getAllPropertyNames()
	{
		return ALL_PROPS;
	}

	//--------------------------------------------------------------------------


	/**
	 * Boolean. Set to true when the attributes have been loaded, and
	 * to false when invalidate is called
	 */
	private transient boolean m_hasXInfo = false;

	/**
	 * Attributes values
	 */
	/**
	 * Widgets Path on server
	 */
	protected String m_serversideResourcePath = PROPERTY_SERVERSIDERESOURCEPATH_DEFAULT;
	/**
	 * Widgets Path on client
	 */
	protected String m_clientsideResourcePath = PROPERTY_CLIENTSIDERESOURCEPATH_DEFAULT;
	/**
	 * Preview of type screenshot
	 */
	protected String m_cssPreview = PROPERTY_CSSPREVIEW_DEFAULT;

	/**
	 * Every persisting accessor loads first, so a setter never saves fields that were never
	 * loaded.
	 */
	@Override
	public String getServersideResourcePath() throws MetaException
	{
		loadBasicAttrs();
		return m_serversideResourcePath;
	}
	@Override
	public void setServersideResourcePath( String value ) throws MetaException
	{
		loadBasicAttrs();
		m_serversideResourcePath=value;
		saveBasicAttrs();
	}
	@Override
	public void setServersideResourcePathValue( String value )
	{
		m_serversideResourcePath=value;
	}

	@Override
	public String getClientsideResourcePath() throws MetaException
	{
		loadBasicAttrs();
		// Returns the stored path prefixed with the context path. For example, "/portal" plus
		// "/skins/x" gives "/portal/skins/x". The value stored by the setter has no prefix.
		return getContextPath()+m_clientsideResourcePath;
	}
	@Override
	public void setClientsideResourcePath( String value ) throws MetaException
	{
		loadBasicAttrs();
		m_clientsideResourcePath=value;
		saveBasicAttrs();
	}
	@Override
	public void setClientsideResourcePathValue( String value )
	{
		m_clientsideResourcePath=value;
	}

	@Override
	public String getCssPreview() throws MetaException
	{
		loadBasicAttrs();
		return m_cssPreview;
	}
	@Override
	public void setCssPreview( String value ) throws MetaException
	{
		loadBasicAttrs();
		m_cssPreview=value;
		saveBasicAttrs();
	}
	@Override
	public void setCssPreviewValue( String value )
	{
		m_cssPreview=value;
	}


	//--------------------------------------------------------------------------

	/**
	 * reset application bean
	 */
	protected void invalidate()
	{
		// Clearing the flag makes the next access reload from storage.
		super.invalidate();
		m_hasXInfo = false;
	}

	//--------------------------------------------------------------------------

	/**
	 * load (and create, if necessary) the bean from the storage service. If the bean
	 * is already in memory, this is a no-op.
	 * @throws MetaException
	 */
	public void loadExtendedInfo() throws MetaException
	{
		super.loadExtendedInfo();
		loadBasicAttrs();
	}

	//--------------------------------------------------------------------------

	/**
	 *  persists the bean into the storage service
	 */
	public void saveExtendedInfo() throws MetaException
	{
		super.saveExtendedInfo();
		saveBasicAttrs();
	}

	//--------------------------------------------------------------------------

	/**
	 * actually commit the save operation into the database
	 * @throws MetaException
	 */
	protected void saveBasicAttrs() throws MetaException
	{
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();
			// Saves all three attributes together, so one setter also writes the other two current
			// field values.
			dboStorageService.saveExtendedInfo(this, new String[] {
				PROPERTY_SERVERSIDERESOURCEPATH,
				PROPERTY_CLIENTSIDERESOURCEPATH,
				PROPERTY_CSSPREVIEW
			});
		}
		finally
		{
			// The refresh runs even when saving fails, so the cached thing is refreshed either
			// way.
			mc.getThingService().refreshThing( getThingID(), false );
		}
	}

	//--------------------------------------------------------------------------

	/**
	 * actually commit the load operation from the database
	 * @throws MetaException
	 */
	protected void loadBasicAttrs() throws MetaException
	{
		// reload if loadAll
		if(m_hasXInfo && !loadAll)
		{
			return;
		}
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {
			PROPERTY_SERVERSIDERESOURCEPATH,
			PROPERTY_CLIENTSIDERESOURCEPATH,
			PROPERTY_CSSPREVIEW
		});

		// When storage has no row, the fields are reset to the empty defaults; they are not left
		// at earlier values.
		if (!loaded)
		{
			// set default values if extended info is not loaded
			setDefaults();
		}
		m_hasXInfo = true;
	}

	//--------------------------------------------------------------------------
	/**
	 * use to set default bean properties before creation
	 */
	protected void setDefaults() throws MetaException
	{
		m_serversideResourcePath=PROPERTY_SERVERSIDERESOURCEPATH_DEFAULT;
		m_clientsideResourcePath=PROPERTY_CLIENTSIDERESOURCEPATH_DEFAULT;
		m_cssPreview=PROPERTY_CSSPREVIEW_DEFAULT;
	}

	public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException
	{
		DifferenceMap dmap = super.setProperties(map);
		// Applies the base properties first, then the skin attributes listed in
		// getAllPropertyNames, and adds their changes to the same difference map.
		return setProperties(map, getAllPropertyNames(), dmap);
	}

	
	protected static String getContextPath()
	{
		// Lazy fill without synchronization. If the provider returns null, the lookup is repeated
		// on the next call.
		if (m_contextPath == null)
		{
			IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
	        m_contextPath = cp.getContextPath();
		}
		return m_contextPath;
	}
	
	/**
	 * Raw field reads with no load, so they return whatever is in memory, which may be the
	 * defaults.
	 */
	public String getServersideResourcePathValue()
    {
		return m_serversideResourcePath;
    }
	public String getClientsideResourcePathValue()
    {
		return m_clientsideResourcePath;
    }
	public String getCssPreviewValue()
    {
		return m_cssPreview;
    }

	//--------------------------------------------------------------------------
	/**
	 * A centralized way to access the IDBOStorageService
	 */
	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager mm = PortalSystem.getComponentProvider( IMetaManager.class );
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}
}
