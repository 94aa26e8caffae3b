/*
 * Holds a renderer-data object's stored data on top of ComponentData and hooks into the base load,
 * save and property-update steps. Loading runs the base load and then applies defaults; saving
 * runs the base save and then the type's own attribute save. Property updates go through the base
 * class first, then through a second pass over ALL_PROPS with a converter built only for
 * Date-typed properties.
 */
package com.talrero.portal.portlet.wm_xt_rendererdata;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.ComponentData;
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

public class RendererdataThing extends ComponentData {
	
	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 8411567589800977789L;

	/**
	 * reset whenever the thing is invalidated
	 */
	private transient boolean m_hasXInfo = false;

	/**
	 * Property names handled by the second setProperties pass and scanned for Date types; with the
	 * array empty, that scan runs zero times and getPropertyTypeConverter returns null.
	 */
	public static final String[] ALL_PROPS = new String[0];
	
	/**
	 * Type name used to look up the XType ID, both in getClassXTypeID and in RendererdataFactory.
	 */
	public static final String DBO_NAME = "wm_xt_rendererdata";

	public RendererdataThing() {
		super();
	}

	public RendererdataThing(IThingID thingID) {
		super(thingID);
	}

	/**
	 * Uses the meta manager's default context, so it needs no caller context, unlike the factory's
	 * getXType.
	 */
	public static int getClassXTypeID() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}

	protected void invalidate() {
		// Base invalidation runs first, then the transient flag is cleared to match its
		// reset-on-invalidate rule.
		super.invalidate();
		m_hasXInfo = false;
	}

	public void loadExtendedInfo() throws com.talrero.portal.service.meta2.MetaException {
		super.loadExtendedInfo();
		loadBasicAttrs();
	}

	public void saveExtendedInfo() throws com.talrero.portal.service.meta2.MetaException {
		super.saveExtendedInfo();
		saveBasicAttrs();
	}

	protected void saveBasicAttrs() throws MetaException {

	}

	/**
	 * loads dbo speciffic attributes
	 * 
	 * @throws MetaException
	 */
	protected void loadBasicAttrs() throws MetaException {
		setDefaults();
	}

	protected void setDefaults() throws MetaException {

	}

	/**
	 * Sets the properties, converting them with the property type converter.
	 */
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
		// The base class applies the map first; its DifferenceMap is then handed to the ALL_PROPS
		// pass along with the property converter.
		DifferenceMap dmap = super.setProperties(map);

		return setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter());
	}

	/**
	 * Returns the type converter to use for properties on this thing.
	 * 
	 * @return A type converter used for formatting the properties
	 * @throws MetaException
	 */
	protected IObjectConverter getPropertyTypeConverter() throws MetaException {
		// Context, portlet info and converter start null and are each created at most once, on the
		// first Date property; with two Date properties, one DateConverter gets two formatters,
		// each keyed by its property name.
		try {

			IContext context = null;
			IPortletInfo portletInfo = null;
			DateConverter dateConverter = null;

			for (int i = 0; i < ALL_PROPS.length; i++) {
				PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
				if (Date.class == propDesc.getPropertyType()) {
					// Determine if we need a date converter
					if (dateConverter == null) {
						// Need one. Create it
						dateConverter = new DateConverter();
					}

					if (context == null) {
						// Need a temporary context
						IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);

						context = cp.acquireContext(true);
					}

					if (portletInfo == null) {
						// Need the portlet info so that we can infer the date format
						IPortletProvider portletProvider = PortalSystem
						    .getComponentProvider(IPortletProvider.class);

						portletInfo = portletProvider.getPortletInfo(getThingID());
					}

					dateConverter.addDateFormatter(ALL_PROPS[i], portletInfo
					    .getDateFormatForProperty(context, ALL_PROPS[i]));
				}
			}

			return dateConverter;
		}

		catch (PortalException pe) {
			// Failures from the context and portlet providers surface as MetaException, the only
			// checked type this method declares.
			throw new MetaException(pe);
		}
	}

	/**
	 * Gets the dboStorage service from meta service
	 * 
	 * @return dboStorageService
	 */
	protected static IDBOStorageService getDBOStorageService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}
	
	/**
	 * The component settings are fixed: no class name or config file, always enabled, and the
	 * setters below keep nothing.
	 */
	public String getComponentClassName() throws PortalException {
		return null;
	}

	public String getConfigFile() throws PortalException {
		return null;
	}

	public boolean getEnabled() throws PortalException {
		return true;
	}

	public void setComponentClassName(String componentClassName)
			throws PortalException {
	}

	public void setConfigFile(String configFile) throws PortalException {
	}

	public void setEnabled(boolean enabled) throws PortalException {
	}

}
