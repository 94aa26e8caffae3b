/*
 * Keeps a shortcut's three target values as extended attributes of a link and turns them into a
 * URL. Getters and the persisting setters first call loadBasicAttrs, which reads all three values
 * from DBO storage once and caches them until invalidate clears m_hasXInfo. The persisting setters
 * then write all three values back through saveBasicAttrs.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut;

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
 * IThing implementation of Shortcut
 */
public class ShortcutThing extends Link implements IShortcut,IShortcutConstants
{
	
	private static final long serialVersionUID = 9221316153639842603L;


	public ShortcutThing(){}
	public ShortcutThing(IThingID thingID)
	{
		super(thingID);
	}

	public static int getClassXTypeID()
	{
		IMetaManager mm  = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID("wm_xt_shortcut");
	}
	
	public String[] getAllPropertyNames()
	{
		return IShortcutConstants.ALL_PROPS;
	}
	
	
	
	/*************************************************************
	 * IShortcut
	 *************************************************************/
	// xtype fields
	private transient boolean 	m_hasXInfo = false;
	/**
	 * These fields start at -1 and only hold stored values after loadBasicAttrs has run or a Value
	 * setter has assigned them.
	 */
	protected int m_targetDbID = PROPERTY_TARGETDBID_DEFAULT;
	protected int m_targetXType = PROPERTY_TARGETXTYPE_DEFAULT;
	protected int m_targetDataSource = PROPERTY_TARGETDATASOURCE_DEFAULT;


	public int getTargetDbID() throws MetaException
	{
		loadBasicAttrs();
		return m_targetDbID;
	}

	/**
	 * Loads first so that all three fields hold stored values before saveBasicAttrs writes all
	 * three back. Otherwise the other two fields could overwrite storage with -1.
	 */
	public void setTargetDbID(int value) throws MetaException
	{
		loadBasicAttrs();
		m_targetDbID = 	value;
		saveBasicAttrs();
	}
	/**
	 * Assigns only the field, with no load or save. If m_hasXInfo is still false, the next
	 * getter's load overwrites this value.
	 */
	public void setTargetDbIDValue(int value)
	{
		m_targetDbID = 	value;
	}

	public int getTargetXType() throws MetaException
	{
		loadBasicAttrs();
		return m_targetXType;
	}

	public void setTargetXType(int value) throws MetaException
	{
		loadBasicAttrs();
		m_targetXType = 	value;
		saveBasicAttrs();
	}
	public void setTargetXTypeValue(int value)
	{
		m_targetXType = 	value;
	}

	public int getTargetDataSource() throws MetaException
	{
		loadBasicAttrs();
		return m_targetDataSource;
	}

	public void setTargetDataSource(int value) throws MetaException
	{
		loadBasicAttrs();
		m_targetDataSource = 	value;
		saveBasicAttrs();
	}
	public void setTargetDataSourceValue(int value)
	{
		m_targetDataSource = 	value;
	}




	/**************************************************************************************************
	 * These methods manage the xtype storage.
	 **************************************************************************************************/

	protected void invalidate()
	{
		super.invalidate();
		// Clearing the flag makes the next getter or persisting setter read from storage again.
		m_hasXInfo = false;
	}

	// link method
	public void loadExtendedInfo() throws MetaException
	{
		super.loadExtendedInfo();
		loadBasicAttrs();
	}
	

	// link method
	public void saveExtendedInfo() throws MetaException
	{
		super.saveExtendedInfo();
		saveBasicAttrs();
		
	}

	protected void saveBasicAttrs() throws MetaException
	{
		// The refresh in finally runs whether or not the save throws.
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, ALL_PROPS);
		}
		finally
		{
			// refresh the cached thing after saving
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	protected void loadBasicAttrs() throws MetaException
	{
		// Skips the storage read once the values are loaded, unless the inherited loadAll flag
		// forces a reload.
		if(m_hasXInfo && !loadAll)
		{
			return;
		}
		
		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded;
		loaded = dboStorageService.loadExtendedInfo(this, ALL_PROPS);
		if (!loaded)
		{
			// When no stored record exists, all three fields revert to -1. The flag is still set
			// afterwards, so storage is not queried again until invalidate runs.
			setDefaults();
		}
		m_hasXInfo = true;
	}

	protected void setDefaults() throws MetaException
	{
		m_targetDbID = PROPERTY_TARGETDBID_DEFAULT;
		m_targetXType = PROPERTY_TARGETXTYPE_DEFAULT;
		m_targetDataSource = PROPERTY_TARGETDATASOURCE_DEFAULT;
	}

	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException 
	{
		// Base properties are applied first. The three target names are then applied from the same
		// map into the same difference map.
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, getAllPropertyNames(), dmap);
	}

	public String getURL() throws MetaException
	{
		// For example, data source 3, type 7 and ID 42, with a context found, give the cluster
		// context path joined with the ID's string form. A data source of -1 or a missing context
		// gives null.
		if (getTargetDataSource() != -1)
		{
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
			IMetaContext metaContext = mm.getMetaContext(getTargetDataSource());
			if (metaContext != null)
			{
				IThingID targetThingID = metaContext.getThingIDService().createThingID(getTargetXType(), getTargetDbID());
				IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
				return PathUtil.appendPath(cp.getContextPath(), targetThingID.toString());
			}
		}
		return null;
	}


	public int getTargetDbIDValue() { return m_targetDbID; }

	public int getTargetXTypeValue() { return m_targetXType; }

	public int getTargetDataSourceValue() { return m_targetDataSource; }
	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		// Storage always comes from the default context, while saveBasicAttrs refreshes through
		// this thing's own mc.
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}
}
