package com.talrero.portal.portlet.wm_xt_access_right;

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
 * Thing representation for portlet : wm_xt_access_right .
 */
public class Access_rightThing extends Form {

	private static final long serialVersionUID = -7073334169406536015L;

	/**
	 * Transient, so a deserialized instance reloads its attributes on first access.
	 */
	private transient boolean m_hasXInfo = false;

	// Section of work area attributes.
	// --------------------------------
	public static final String DBO_NAME = "wm_xt_access_right"; //$NON-NLS-1$

	public static final String PROPERTY_ACCESSRIGHTID = "accessRightID"; //$NON-NLS-1$

	public static final int PROPERTY_ACCESSRIGHTID_DEFAULT = 0;

	protected int m_accessRightID = PROPERTY_ACCESSRIGHTID_DEFAULT;

	private static final String[] ALL_PROPS = { PROPERTY_ACCESSRIGHTID };

	// Section of constructors
	// -----------------------
	public Access_rightThing() {
		super();
	}

	public Access_rightThing(IThingID thingID) {
		super(thingID);
	}

	// methods
	// -------
	/**
	 * @accessor Returns the XType ID for the this Thing.
	 * @return XType ID
	 */
	public static int getClassXTypeID() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}

	/**
	 * @accessor Modifies the value of accessRightID attribute.
	 * @param newValue
	 *          new accessRightID value.
	 * @throws MetaException
	 */
	public void setAccessRightID(int newValue) throws MetaException {
		// Loading first marks the attributes as loaded, so a later loadBasicAttrs cannot overwrite
		// the new value with the stored one.
		loadBasicAttrs();
		setAccessRightIDValue(newValue);
		saveBasicAttrs();
	}

	/**
	 * Sets the field only, with no load or save.
	 */
	public void setAccessRightIDValue(int newValue) {
		m_accessRightID = newValue;
	}

	/**
	 * @accessor Returns the value of accessRightID attribute.
	 * @return accessRightID value.
	 * @throws MetaException
	 */
	public int getAccessRightID() throws MetaException {
		loadBasicAttrs();
		return m_accessRightID;
	}

	/**
	 * @accessor Returns the value of accessRightID attribute.
	 * @return accessRightID value.
	 * @throws MetaException
	 */
	public int getAccessRightIDValue() throws MetaException {
		// Does not load, so it returns the default 0 until attributes are loaded or set.
		return m_accessRightID;
	}

	protected void setDefaults() throws MetaException {
		/* Set default values for compulsory fields. */
	}

	@Override
	public DifferenceMap setProperties(java.util.Map<String, ? extends Object> map) throws MetaException {
		DifferenceMap dmap = super.setProperties(map);
		// The base class applies its own properties first; the ALL_PROPS values are then added to
		// the same difference map.
		return (setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter()));
	}

	protected IObjectConverter getPropertyTypeConverter() throws MetaException {
		try {
			IContext context = null;
			IPortletInfo portletInfo = null;

			// Add a date converter in case we have a date property
			DateConverter dateConverter = null;

			// A converter is built only when some property is a Date. Context and portlet info are
			// acquired at most once. With only the int accessRightID, this returns null.
			for (int i = 0; i < ALL_PROPS.length; i += 1) {
				PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
				if (Date.class == propDesc.getPropertyType()) {
					if (null == dateConverter)
						dateConverter = new DateConverter();

					if (null == context) {
						IContextProvider cp = PortalSystem
								.getComponentProvider(IContextProvider.class);
						context = cp.acquireContext(true);
					}
					if (null == portletInfo) {
						IPortletProvider portletProvider = PortalSystem
								.getComponentProvider(IPortletProvider.class);
						portletInfo = portletProvider.getPortletInfo(getThingID());
					}

					dateConverter.addDateFormatter(ALL_PROPS[i],
							portletInfo.getDateFormatForProperty(context, ALL_PROPS[i]));
				}
			}
			return (dateConverter);
		} catch (PortalException pe) {
			throw new MetaException(pe);
		}

	}

	protected static IDBOStorageService getDBOStorageService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);

		// Obtain meta context for data manipulation.
		IMetaContext metaContext = mm.getDefaultContext();

		return metaContext.getDBOStorageService();
	}

	protected void loadBasicAttrs() throws MetaException {
		// Attributes are loaded once per invalidation, unless loadAll forces a reload.
		if (m_hasXInfo && (!loadAll)) {
			return;
		}

		// Setting up DBO storage service.
		IDBOStorageService dboStorageService = getDBOStorageService();

		// Loading data into Form Thing using DBO storage service.
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { PROPERTY_ACCESSRIGHTID });

		// If nothing was loaded, then call setDefaults
		if (!loaded) {
			// Defaults apply only when no stored row exists.
			setDefaults();
		}

		// Identify that the extended info is loaded.
		m_hasXInfo = true;
	}

	protected void saveBasicAttrs() throws MetaException {
		try {
			// Setting up DBO storage service.
			IDBOStorageService dboStorageService = getDBOStorageService();

			// Updating extended info through DBO storage service.
			dboStorageService.saveExtendedInfo(this, new String[] { PROPERTY_ACCESSRIGHTID });
		} finally {
			// Refresh the thing after saving, whether or not the save succeeded.
			mc.getThingService().refreshThing(getThingID(), false);
		}

	}

	@Override
	protected void invalidate() {
		super.invalidate();
		// Clearing the flag makes the next access reload from storage.
		m_hasXInfo = false;
	}

	@Override
	public void loadExtendedInfo() throws MetaException {
		super.loadExtendedInfo();
		// Base extended info is loaded before this class's own attributes.
		loadBasicAttrs();
	}

	@Override
	public void saveExtendedInfo() throws MetaException {
		super.saveExtendedInfo();
		saveBasicAttrs();
	}
}
