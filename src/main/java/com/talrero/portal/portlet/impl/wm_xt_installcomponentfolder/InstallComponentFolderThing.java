package com.talrero.portal.portlet.impl.wm_xt_installcomponentfolder;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Folder;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * Represents a Meta 2 install component folder Thing.
 */
public class InstallComponentFolderThing extends Folder implements IInstallComponentFolder, IInstallComponentFolderConstants
{
	/**
	 * Basic constructor
	 */
	public InstallComponentFolderThing()
	{
	}
	
	/**
	 * Create an InstallComponentFolderThing bound to the Thing associated with the id
	 * @param pThingID
	 */
	public InstallComponentFolderThing(IThingID pThingID)
	{
	    super(pThingID);
	}
	
	/**
	 * Get the class XType ID from the context by using the class name.
	 * @return int - the XTypeID as registered in the xtype table in the database
	 */
	public static int getClassXTypeID()
	{
	    return ((IMetaManager) PortalSystem.getMetaProvider ()).getDefaultContext ().getXTypeService ().getXTypeID (DBO_NAME);
	}	

	protected String [] getAllPropertyNames() {
		return ALL_PROPS;
	}
    
	/** Whether the xinfo information has been loaded or not */
	private transient boolean m_hasXInfo = false;

	/**
	 * Invalidate various data
	 */
	protected void invalidate ()
	{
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

	/** There are no extended attributes to save */
	protected void saveBasicAttrs() throws MetaException
	{
	}
	
	/**
	 * Load the basic set of extended attributes
	 * @throws MetaException
	 */
	protected void loadBasicAttrs() throws MetaException
	{
		// There is nothing to load, so this only applies the empty defaults and never touches
		// storage.
		setDefaults();
	}
	
	/** Set default values for the attributes */
	protected void setDefaults() throws MetaException {
	}

	/**
	 * With ALL_PROPS empty, only the base Folder properties end up changed.
	 */
	public DifferenceMap setProperties(Map<String, ? extends Object> pMap)
			throws MetaException {
		DifferenceMap dmap = super.setProperties(pMap);
		return setProperties(pMap, getAllPropertyNames(), dmap);
	}
	
	/**
	 * Returns the default context's DBO storage service.
	 */
	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager 		 mm       		   = (IMetaManager) PortalSystem.getMetaProvider ();
		IMetaContext 		 metaContext       = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}
}
