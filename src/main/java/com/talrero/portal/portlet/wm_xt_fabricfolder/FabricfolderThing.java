package com.talrero.portal.portlet.wm_xt_fabricfolder;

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
 * Folder whose extra attributes are loaded lazily from DBO storage in one batch and saved back in
 * one batch.
 */
public class FabricfolderThing extends Folder {
	
	// Flag to tell whether isXType attributes have already been loaded
	private transient boolean m_hasXInfo = false;

	/**
	* The internal name of this XType.
	**/
	public final static String DBO_NAME = "wm_xt_fabricfolder";

	/**
	* The name of the 'isTaskFolder' attribute.
	**/
	public final static String PROPERTY_ISTASKFOLDER = "isTaskFolder";

	/**
	* The default value of the 'isTaskFolder' attribute.
	**/
	public final static boolean PROPERTY_ISTASKFOLDER_DEFAULT = false;

	/**
	 * Field defaults apply until loadBasicAttrs reads stored values; when nothing is stored they
	 * remain in effect.
	 */
	protected boolean m_isTaskFolder = PROPERTY_ISTASKFOLDER_DEFAULT;

	/**
	* The name of the 'shouldRetainPermissions' attribute.
	**/
	public final static String PROPERTY_SHOULDRETAINPERMISSIONS = "shouldRetainPermissions";

	/**
	* The default value of the 'shouldRetainPermissions' attribute.
	**/
	public final static boolean PROPERTY_SHOULDRETAINPERMISSIONS_DEFAULT = false;

	/**
	 * Not listed in ALL_PROPS, so this value is never loaded from or saved to DBO storage and
	 * lives only in memory.
	 */
	protected boolean m_shouldRetainPermissions = PROPERTY_SHOULDRETAINPERMISSIONS_DEFAULT;

	/**
	* The name of the 'requiredProducts' attribute.
	**/
	public final static String PROPERTY_REQUIREDPRODUCTS = "requiredProducts";

	/**
	* The default value of the 'requiredProducts' attribute.
	**/
	public final static String PROPERTY_REQUIREDPRODUCTS_DEFAULT = "";

	/**
	 * Setters cut this to 40 characters; a null value is kept as null rather than reset to the
	 * default.
	 */
	protected String m_requiredProducts = PROPERTY_REQUIREDPRODUCTS_DEFAULT;

	private static final String SP_GET = "spwFabricfo173Get";
	private static final String SP_SET = "spwFabricfo173Set";

	/**
	* The name of the 'isOpenable' attribute.
	**/
	public final static String PROPERTY_ISOPENABLE = "isOpenable";

	/**
	* The default value of the 'isOpenable' attribute.
	**/
	public final static boolean PROPERTY_ISOPENABLE_DEFAULT = true;

	protected boolean m_isOpenable = PROPERTY_ISOPENABLE_DEFAULT;

	/**
	* The name of the 'beanExpirePolicy' attribute.
	**/
	public final static String PROPERTY_BEANEXPIREPOLICY = "beanExpirePolicy";

	/**
	* The default value of the 'beanExpirePolicy' attribute.
	**/
	public final static String PROPERTY_BEANEXPIREPOLICY_DEFAULT = "";

	protected String m_beanExpirePolicy = PROPERTY_BEANEXPIREPOLICY_DEFAULT;

	/**
	 * The list of attributes read and written by loadExtendedInfo and saveExtendedInfo and copied
	 * by setProperties; shouldRetainPermissions is not in it.
	 */
	private final static String ALL_PROPS[] = { PROPERTY_ISTASKFOLDER, PROPERTY_REQUIREDPRODUCTS, PROPERTY_ISOPENABLE,
			PROPERTY_BEANEXPIREPOLICY };

	/**
	 * Constructs a new metadata object for the Wm_xt_fabricfolder XType. This constructor does not update
	 * persistent storage.
	 */
	public FabricfolderThing() {
	}

	/**
	 * Binds this object to an existing thing ID without touching storage.
	 */
	public FabricfolderThing(IThingID thingID) {
		super(thingID);
	}

	/**
	 * Looks up the XType through the default context of the meta manager, not through a caller's
	 * context.
	 */
	public static int getClassXTypeID() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID("wm_xt_fabricfolder");
	}

	/**
	 * Sets the value of the 'Is task folder' metadata attribute.
	 * <p/>
	 * This attribute's value should be set to 'true' when the folder is used to contain task resources.
	 * 
	 * @param value
	 *            the new value for the 'isTaskFolder'.
	 *            <p/>
	 *            Note that this method synchronously updates persistent storage.
	 * @throws MetaException
	 *             if there's a problem updating persistent storage.
	 */
	public void setIsTaskFolder(boolean value) throws MetaException {
		// Loading first keeps the other attributes at their stored values, so the save below
		// writes them back unchanged instead of writing defaults over them.
		loadBasicAttrs();
		setIsTaskFolderValue(value);
		saveBasicAttrs();
	}

	/**
	 * Sets the value of the 'Is task folder' metadata attribute.
	 * <p/>
	 * This attribute's value should be set to 'true' when the folder is used to contain task resources. This
	 * method sets the field's value in memory only. The value is not persisted until a subsequent call to
	 * <code>save()</code> (either this bean's or that of any related bean).
	 * 
	 * @param value
	 *            the new value for the 'isTaskFolder'.
	 */
	public void setIsTaskFolderValue(boolean value) {
		m_isTaskFolder = value;
	}

	/**
	 * Gets the value of this bean's 'Is task folder' metadata attribute.
	 * <p/>
	 * This attribute's value should be set to 'true' when the folder is used to contain task resources.
	 * 
	 * @return the value of the 'isTaskFolder' attribute.
	 * @throws MetaException
	 *             if there's a problem reading attributes.
	 */
	public boolean getIsTaskFolder() throws MetaException {
		// Triggers a storage read the first time, or on every call while loadAll is set.
		loadBasicAttrs();
		return m_isTaskFolder;
	}

	/**
	 * Gets the value of this bean's 'Is task folder' metadata attribute.
	 * <p/>
	 * This attribute's value should be set to 'true' when the folder is used to contain task resources. This
	 * method gets the field's value in memory only.
	 * 
	 * @return the value of the 'isTaskFolder' attribute.
	 */
	public boolean getIsTaskFolderValue() {
		return m_isTaskFolder;
	}

	/**
	 * Sets the value of the 'shouldRetainPermissions' metadata attribute.
	 * <p/>
	 * This attribute's value should be set to 'true' when a folder's permissions should not be modified when
	 * creating/editing the resource. This method sets the field's value in memory only.
	 * 
	 * @param value
	 *            the new value for the 'shouldRetainPermissions'.
	 * @throws MetaException
	 *             declared for symmetry with the other setters.
	 */
	public void setShouldRetainPermissions(boolean value) throws MetaException {
		// Unlike the other setters, this one never loads or saves, because the attribute is not
		// part of ALL_PROPS.
		setShouldRetainPermissionsValue(value);
	}

	/**
	 * Sets the value of the 'shouldRetainPermissions' metadata attribute.
	 * <p/>
	 * This attribute's value should be set to 'true' when a folder's permissions should not be modified when
	 * creating/editing the resource. This method sets the field's value in memory only.
	 * 
	 * @param value
	 *            the new value for the 'shouldRetainPermissions'.
	 */
	public void setShouldRetainPermissionsValue(boolean value) {
		m_shouldRetainPermissions = value;
	}

	/**
	 * Gets the value of this bean's 'shouldRetainPermissions' metadata attribute.
	 * <p/>
	 * This attribute's value should be set to 'true' when a folder's permissions should not be modified when
	 * creating/editing the resource. This method gets the field's value in memory only.
	 * 
	 * @return the value of the 'shouldRetainPermissions' attribute.
	 * @throws MetaException
	 *             declared for symmetry with the other getters.
	 */
	public boolean getShouldRetainPermissions() throws MetaException {
		// No load step here, since nothing about this attribute is ever stored.
		return m_shouldRetainPermissions;
	}

	/**
	 * Gets the value of this bean's 'shouldRetainPermissions' metadata attribute.
	 * <p/>
	 * This attribute's value should be set to 'true' when a folder's permissions should not be modified when
	 * creating/editing the resource. This method gets the field's value in memory only.
	 * 
	 * @return the value of the 'shouldRetainPermissions' attribute.
	 */
	public boolean getShouldRetainPermissionsValue() {
		return m_shouldRetainPermissions;
	}

	/**
	 * Sets the value of the 'Required Products' metadata attribute.
	 * <p/>
	 * This attribute is a comma seperated list of product ids
	 * 
	 * @param value
	 *            the new value for the 'requiredProducts'.
	 *            <p/>
	 *            Note that this method synchronously updates persistent storage.
	 * @throws MetaException
	 *             if there's a problem updating persistent storage.
	 */
	public void setRequiredProducts(String value) throws MetaException {
		// Loading first keeps the other attributes at their stored values when all of ALL_PROPS is
		// written back.
		loadBasicAttrs();
		setRequiredProductsValue(value);
		saveBasicAttrs();
	}

	/**
	 * Sets the value of the 'Required Products' metadata attribute.
	 * <p/>
	 * This attribute is a comma seperated list of product ids This method sets the field's value in memory
	 * only. The value is not persisted until a subsequent call to <code>save()</code> (either this bean's or
	 * that of any related bean).
	 * 
	 * @param value
	 *            the new value for the 'requiredProducts'.
	 */
	public void setRequiredProductsValue(String value) {
		// Longer input is cut silently to its first 40 characters; for example, a 45-character
		// list keeps characters 0 to 39.
		if (value != null && value.length() > 40)
			m_requiredProducts = value.substring(0, 40);
		else
			m_requiredProducts = value;
	}

	/**
	 * Gets the value of this bean's 'Required Products' metadata attribute.
	 * <p/>
	 * This attribute is a comma seperated list of product ids
	 * 
	 * @return the value of the 'requiredProducts' attribute.
	 * @throws MetaException
	 *             if there's a problem reading attributes.
	 */
	public String getRequiredProducts() throws MetaException {
		// Triggers a storage read the first time, or on every call while loadAll is set.
		loadBasicAttrs();
		return m_requiredProducts;
	}

	/**
	 * Sets the value of the 'Is openable?' metadata attribute.
	 * <p/>
	 * Detail A truth value indicating whether it should be possible to open this folder on the web.
	 * 
	 * @param value
	 *            the new value for the 'isOpenable'.
	 *            <p/>
	 *            Note that this method synchronously updates persistent storage.
	 * @throws MetaException
	 *             if there's a problem updating persistent storage.
	 */
	public void setIsOpenable(boolean value) throws MetaException {
		// Loading first keeps the other attributes at their stored values when all of ALL_PROPS is
		// written back.
		loadBasicAttrs();
		setIsOpenableValue(value);
		saveBasicAttrs();
	}

	/**
	 * Sets the value of the 'Is openable?' metadata attribute.
	 * <p/>
	 * Detail A truth value indicating whether it should be possible to open this folder on the web. This method
	 * sets the field's value in memory only. The value is not persisted until a subsequent call to
	 * <code>save()</code> (either this bean's or that of any related bean).
	 * 
	 * @param value
	 *            the new value for the 'isOpenable'.
	 */
	public void setIsOpenableValue(boolean value) {
		// Defaults to true, unlike the other boolean attributes.
		m_isOpenable = value;
	}

	/**
	 * Gets the value of this bean's 'Is openable?' metadata attribute.
	 * <p/>
	 * Detail A truth value indicating whether it should be possible to open this folder on the web.
	 * 
	 * @return the value of the 'isOpenable' attribute.
	 * @throws MetaException
	 *             if there's a problem reading attributes.
	 */
	public boolean getIsOpenable() throws MetaException {
		// Triggers a storage read the first time, or on every call while loadAll is set.
		loadBasicAttrs();
		return m_isOpenable;
	}

	/**
	 * Gets the value of this bean's 'Is openable?' metadata attribute.
	 * <p/>
	 * Detail A truth value indicating whether it should be possible to open this folder on the web. This method
	 * gets the field's value in memory only.
	 * 
	 * @return the value of the 'isOpenable' attribute.
	 * @throws MetaException
	 */
	public boolean getIsOpenableValue() throws MetaException {
		return m_isOpenable;
	}

	/**
	 * Sets the value of the 'Resource Expire Policy' metadata attribute.
	 * <p/>
	 * Detail A string policy which determines how to expire resources in the resource folder
	 * 
	 * @param value
	 *            the new value for the 'beanExpirePolicy'.
	 *            <p/>
	 *            Note that this method synchronously updates persistent storage.
	 * @throws MetaException
	 *             if there's a problem updating persistent storage.
	 */
	public void setBeanExpirePolicy(String value) throws MetaException {
		// Loading first keeps the other attributes at their stored values when all of ALL_PROPS is
		// written back.
		loadBasicAttrs();
		setBeanExpirePolicyValue(value);
		saveBasicAttrs();
	}

	/**
	 * Sets the value of the 'Resource Expire Policy' metadata attribute.
	 * <p/>
	 * Detail A string policy which determines how to expire resources in the resource folder This method sets
	 * the field's value in memory only. The value is not persisted until a subsequent call to
	 * <code>save()</code> (either this bean's or that of any related bean).
	 * 
	 * @param value
	 *            the new value for the 'beanExpirePolicy'.
	 */
	public void setBeanExpirePolicyValue(String value) {
		// Longer input is cut silently to its first 50 characters; null is stored as null.
		if (value != null && value.length() > 50)
			m_beanExpirePolicy = value.substring(0, 50);
		else
			m_beanExpirePolicy = value;

	}

	/**
	 * Gets the value of this bean's 'Resource Expire Policy' metadata attribute.
	 * <p/>
	 * Detail A string policy which determines how to expire resources in the resource folder
	 * 
	 * @return the value of the 'beanExpirePolicy' attribute.
	 * @throws MetaException
	 *             if there's a problem reading attributes.
	 */
	public String getBeanExpirePolicy() throws MetaException {
		// Triggers a storage read the first time, or on every call while loadAll is set.
		loadBasicAttrs();
		return m_beanExpirePolicy;
	}

	/**
	 * Gets the value of this bean's 'Resource Expire Policy' metadata attribute.
	 * <p/>
	 * Detail A string policy which determines how to expire resources in the resource folder This method gets
	 * the field's value in memory only.
	 * 
	 * @return the value of the 'beanExpirePolicy' attribute.
	 * @throws MetaException
	 */
	public String getBeanExpirePolicyValue() throws MetaException {
		return m_beanExpirePolicy;
	}

	/**
	 * Sets the default values for this metadata object in memory only. This method should be called by
	 * subclasses as a part of the construction process.
	 * 
	 * @throws MetaException
	 *             if there's a problem storing the data.
	 */
	protected void setDefaults() throws MetaException {
	}

	/**
	 * Set the properties in memory.
	 * 
	 * @param map
	 *            A map for attribute values to set.
	 */
	@Override
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
		// The superclass applies its own properties first; the XType attributes in ALL_PROPS are
		// then merged into the same difference map.
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap);
	}

	/**
	 * Returns the in-memory value only, without loading from storage.
	 */
	public String getRequiredProductsValue() {
		return m_requiredProducts;
	}

	/**
	 * Always resolved from the default meta context, whichever context this thing came from.
	 */
	protected static IDBOStorageService getDBOStorageService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}

	/**
	 * Loads the basic attributes for the XType if not already loaded.
	 * 
	 * @throws MetaException
	 */
	protected void loadBasicAttrs() throws MetaException {
		// Skips the read once loaded, unless loadAll asks for a reload on every access.
		if (m_hasXInfo && !loadAll)
			return;
		IDBOStorageService dboStorageService = getDBOStorageService();
		// Fills the fields named in ALL_PROPS; false means no stored row, and the field defaults
		// are then kept.
		boolean loaded = dboStorageService.loadExtendedInfo(this, ALL_PROPS);
	
		if (!loaded) {
			setDefaults();
		}
		// Set even when nothing was stored, so a missing row is not queried again until the thing
		// is invalidated.
		m_hasXInfo = true;
	}

	/**
	 * Writes every attribute in ALL_PROPS, so fields that were never loaded are written with their
	 * in-memory values.
	 */
	protected void saveBasicAttrs() throws MetaException {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, ALL_PROPS);
		} finally {
			// Runs in finally, so the cached thing is refreshed even when the save throws.
			mc.getThingService().refreshThing(getThingID(),false);
		}
	}

	/**
	 * Clearing the flag makes the next getter read from storage again.
	 */
	@Override
	protected void invalidate() {
		super.invalidate();
		m_hasXInfo = false;
	}

	/**
	 * Superclass information is loaded before the XType attributes, and the same order is used for
	 * saving.
	 */
	@Override
	public void loadExtendedInfo() throws MetaException {
		super.loadExtendedInfo();
		loadBasicAttrs();
	}

	@Override
	public void saveExtendedInfo() throws MetaException {
		super.saveExtendedInfo();
		saveBasicAttrs();
	}
}
