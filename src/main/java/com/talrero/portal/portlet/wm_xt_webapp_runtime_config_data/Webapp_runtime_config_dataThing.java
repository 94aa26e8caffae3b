package com.talrero.portal.portlet.wm_xt_webapp_runtime_config_data;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IThingComponentData;
import com.talrero.portal.service.meta2.storage.impl.Content;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.IObjectConverter;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.convert.DateConverter;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.xml.XMLUtil;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Content type whose scalar properties live in extended-info storage and whose XML config lives in
 * the Thing's info text.
 */
public class Webapp_runtime_config_dataThing extends
		Content implements IThingComponentData {
	private static final long serialVersionUID = 1166392037331337635L;
	private Logger logger = LoggerFactory.getLogger(getClass());

	protected IComponentProvider m_componentProvider;
	protected transient IComponent m_component;
	protected transient Map<String, Object> m_properties;

	/**
	 * Guards loadBasicAttrs so storage is read once until invalidate clears it, unless loadAll
	 * forces a reload.
	 */
	private transient boolean m_hasXInfo = false;

	public static final String DBO_NAME = "wm_xt_webapp_runtime_config_data";

	public static final String PROPERTY_ENABLED = "enabled";
	public static final boolean PROPERTY_ENABLED_DEFAULT = true;
	protected boolean m_enabled = PROPERTY_ENABLED_DEFAULT;
	public static final String PROPERTY_COMPONENTCLASSNAME = "componentClassName";
	public static final String PROPERTY_COMPONENTCLASSNAME_DEFAULT = "com.talrero.portal.webapp.config.impl.CafAppConfig";
	protected String m_componentClassName = PROPERTY_COMPONENTCLASSNAME_DEFAULT;
	public static final String PROPERTY_CONFIGXML = "configXml";
	public static final String PROPERTY_CONFIGXML_DEFAULT = "";
	protected String m_configXml = PROPERTY_CONFIGXML_DEFAULT;

	public static final String PROPERTY_CONFIGFILE = "configFile";
	public static final String PROPERTY_CONFIGFILE_DEFAULT = "";
	protected String m_configFile = PROPERTY_CONFIGFILE_DEFAULT;

	public static final String PROPERTY_FILECONTENTSOURCE = "fileContentSource";
	public static final String PROPERTY_FILECONTENTSOURCE_DEFAULT = "";
	protected String m_fileContentSource = PROPERTY_FILECONTENTSOURCE_DEFAULT;

	// keep in synch with the public static final strings above.
	private static final String[] ALL_PROPS = new String[] {
			PROPERTY_COMPONENTCLASSNAME, PROPERTY_ENABLED,
			PROPERTY_CONFIGFILE, PROPERTY_FILECONTENTSOURCE };

	public Webapp_runtime_config_dataThing() {
	}

	public Webapp_runtime_config_dataThing(IThingID thingID) {
		super(thingID);
	}

	public static int getClassXTypeID() {
		IMetaManager mm = PortalSystem
				.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService()
				.getXTypeID(DBO_NAME);
	}

	/**
	 * Setter for property 'enabled'. Loads the attributes first and saves
	 * them afterwards.
	 * 
	 * @param value
	 *            Value to set for property 'enabled'.
	 */
	public void setEnabled(boolean value) throws MetaException {
		// Loads before setting so the save writes current values for the other three attributes
		// instead of defaults.
		loadBasicAttrs();
		setEnabledValue(value);
		saveBasicAttrs();
	}

	/**
	 * Setter for property 'enabled'.
	 * 
	 * @param value
	 *            Value to set for property 'enabled'.
	 */
	public void setEnabledValue(boolean value) {
		m_enabled = value;
	}

	/**
	 * Getter for property 'enabled'. Loads the attributes first.
	 * 
	 * @return Value for property 'enabled'.
	 */
	public boolean getEnabled() throws MetaException {
		loadBasicAttrs();
		return m_enabled;
	}

	/**
	 * Getter for property 'enabled'.
	 * 
	 * @return Value for property 'enabled'.
	 */
	public boolean getEnabledValue() throws MetaException {
		return m_enabled;
	}

	/**
	 * Setter for property 'componentClassName'. Loads the attributes first
	 * and saves them afterwards.
	 * 
	 * @param value
	 *            Value to set for property 'componentClassName'.
	 */
	public void setComponentClassName(String value) throws MetaException {
		loadBasicAttrs();
		setComponentClassNameValue(value);
		saveBasicAttrs();
	}

	/**
	 * Setter for property 'componentClassName'.
	 * 
	 * @param value
	 *            Value to set for property 'componentClassName'.
	 */
	public void setComponentClassNameValue(String value) {
		// Values over 255 characters are cut to 255, so a 300-character name keeps only its first
		// 255; null is stored as is.
		if (value != null && value.length() > 255)
			m_componentClassName = value.substring(0, 255);
		else
			m_componentClassName = value;
	}

	/**
	 * Getter for property 'componentClassName'. Loads the attributes first.
	 * 
	 * @return Value for property 'componentClassName'.
	 */
	public String getComponentClassName() throws MetaException {
		loadBasicAttrs();
		return m_componentClassName;
	}

	/**
	 * Getter for property 'componentClassName'.
	 * 
	 * @return Value for property 'componentClassName'.
	 */
	public String getComponentClassNameValue() throws MetaException {
		return m_componentClassName;
	}

	/**
	 * Getter for the config XML. It maps to the info of the Thing.
	 * 
	 * @return Value for property 'configXml'.
	 */
	public String getConfigXml() throws PortalException {
		return XMLUtil.toString(getConfig());
	}

	/**
	 * Setter for the config XML. It maps to the info of the Thing.
	 * 
	 * @param xml
	 *            Xml.
	 */
	public void setConfigXml(String xml) throws PortalException {
		// if error, should have exception occur here so that we don't save
		// corrupted content
		Document doc = null;
		try {
			// Parsing first means malformed XML throws here, before setConfig overwrites the
			// stored info.
			doc = XMLUtil.loadDocumentFromXMLUncaught(xml);
		} catch (Throwable t) {
			throw PortalException.reuseOrWrapException(t);
		}

		// A null document clears the config by passing null to setConfig.
		setConfig(doc == null ? null : doc.getDocumentElement());
	}

	/**
	 * Setter for property 'configFile'. Loads the attributes first and saves
	 * them afterwards.
	 * 
	 * @param value
	 *            Value to set for property 'configFile'.
	 */
	@Override
	public void setConfigFile(String value) throws MetaException {
		loadBasicAttrs();
		setConfigFileValue(value);
		saveBasicAttrs();
	}

	/**
	 * Setter for property 'configFile'.
	 * 
	 * @param value
	 *            Value to set for property 'configFile'.
	 */
	public void setConfigFileValue(String value) {
		if (value != null && value.length() > 255)
			m_configFile = value.substring(0, 255);
		else
			m_configFile = value;
	}

	/**
	 * Getter for property 'configFile'. Loads the attributes first.
	 * 
	 * @return Value for property 'configFile'.
	 */
	@Override
	public String getConfigFile() throws MetaException {
		loadBasicAttrs();
		return m_configFile;
	}

	/**
	 * Getter for property 'configFile'.
	 * 
	 * @return Value for property 'configFile'.
	 */
	public String getConfigFileValue() throws MetaException {
		return m_configFile;
	}

	/**
	 * Setter for property 'fileContentSource'. Loads the attributes first and
	 * saves them afterwards.
	 * 
	 * @param value
	 *            Value to set for property 'fileContentSource'.
	 */
	public void setFileContentSource(String value) throws MetaException {
		loadBasicAttrs();
		setFileContentSourceValue(value);
		saveBasicAttrs();
	}

	/**
	 * Setter for property 'fileContentSource'.
	 * 
	 * @param value
	 *            Value to set for property 'fileContentSource'.
	 */
	public void setFileContentSourceValue(String value) {
		// This field keeps at most 64 characters, unlike the 255 of the other string fields.
		if (value != null && value.length() > 64)
			m_fileContentSource = value.substring(0, 64);
		else
			m_fileContentSource = value;
	}

	/**
	 * Getter for property 'fileContentSource'. Loads the attributes first.
	 * 
	 * @return Value for property 'fileContentSource'.
	 */
	public String getFileContentSource() throws MetaException {
		loadBasicAttrs();
		return m_fileContentSource;
	}

	/**
	 * Getter for property 'fileContentSource'.
	 * 
	 * @return Value for property 'fileContentSource'.
	 */
	public String getFileContentSourceValue() throws MetaException {
		return m_fileContentSource;
	}

	protected void setDefaults() throws MetaException {
	}

	@Override
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
		// Base properties are applied first, then only the names in ALL_PROPS, and both results go
		// into one difference map.
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter());
	}

	/**
	 * Create IObjectConverter to convert the types.
	 * 
	 * @return Object converter.
	 */
	protected IObjectConverter getPropertyTypeConverter() throws MetaException {
		// Returns null when no property in ALL_PROPS is a Date, which is the case for all current
		// fields.
		try {
			IContext context = null;
			IPortletInfo portletInfo = null;
			DateConverter dateConverter = null;
			for (int i = 0; i < ALL_PROPS.length; i++) {
				PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
				if (Date.class == propDesc.getPropertyType()) {
					// Converter, context and portlet info are created lazily, once, and only if a
					// Date property exists.
					if (dateConverter == null)
						dateConverter = new DateConverter();
					if (context == null) {
						IContextProvider cp = PortalSystem
								.getComponentProvider(IContextProvider.class);
						context = cp.acquireContext(true);
					}
					if (portletInfo == null) {
						IPortletProvider portletProvider = PortalSystem
								.getComponentProvider(IPortletProvider.class);
						portletInfo = portletProvider.getPortletInfo(
								getThingID());
					}
					dateConverter.addDateFormatter(ALL_PROPS[i], portletInfo
							.getDateFormatForProperty(context, ALL_PROPS[i]));
				}
			}
			return dateConverter;
		} catch (PortalException pe) {
			throw new MetaException(pe);
		}
	}

	protected static IDBOStorageService getDBOStorageService() {
		IMetaManager mm = PortalSystem
				.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		IDBOStorageService managedDBOService = metaContext
				.getDBOStorageService();
		return managedDBOService;
	}

	public IURI getURI() throws PortalException {
		return this.getThingID();
	}

	public Element getConfig() throws PortalException {
		String info = getInfo();
		// Empty or null info gives a null element instead of a parse error.
		if (!StringTools.isEmpty(info))
			return XMLUtil.loadDocumentFromXML(getInfo()).getDocumentElement();
		else
			return null;
	}

	public void setConfig(Element configElement) throws PortalException {
		setInfo(XMLUtil.toString(configElement, true));
	}

	public String getConfigStream() throws PortalException {
		// Empty info triggers a reload of the basic attributes before the info is returned.
		if (StringTools.isEmpty(getInfo())) {
			String componentName = (null == getComponent()) ? "null component"
					: getComponent().getComponentName();
			logger.info("config info is empty for content url = [" + getContentURI()
					+ "]; component = [" + componentName + "]; try to reload.");
			loadBasicAttrs();
		}
		return getInfo();
	}

	public void setConfigStream(String config) throws PortalException {
		setInfo(config);
	}

	@Override
	public Map<String, Object> getProperties() throws PortalException {
		// The map is built once and cached; later calls only refresh the ALL_PROPS values through
		// _getProperties.
		if (m_properties == null) {
			m_properties = new HashMap<String, Object>();
			IGlobalProvider gp = PortalSystem
					.getComponentProvider(IGlobalProvider.class);
			m_properties.put("name", getName(gp.getPortalSystemLocale().getLanguage()));
			m_properties.put("description", getDescription());
			m_properties.put("info", getInfo());
			Map<String, String> configProps = XMLUtil
					.getMapFromXMLAttributes(getConfigStream());
			m_properties.putAll(configProps);
			// Drops the "class" attribute copied from the config XML so it does not appear as a
			// property.
			m_properties.remove("class");
		}
		// ALL_PROPS values are read through their getters, which load from storage, and override
		// any same-named XML attribute.
		return _getProperties(m_properties);
	}

	protected Map<String, Object> _getProperties(Map<String, Object> properties)
			throws PortalException {
		String[] propNames = ALL_PROPS;
		if (propNames != null) {
			try {
				for (int i = 0; i < propNames.length; i++)
					properties.put(propNames[i], ObjectUtil.getProperty(
							this, propNames[i]));
			} catch (RtlException rtlEx) {
				throw new PortalException(rtlEx);
			}
		}
		return properties;
	}

	public synchronized IComponent getComponent()
			throws PortalException {
		// Resolved once per instance; if no provider is found it stays null and is looked up again
		// on the next call.
		if (m_component == null) {
			IComponentProvider provider = getComponentProvider();
			if (provider != null)
				m_component = provider.getComponent(
						this);
		}
		return m_component;
	}

	public void setComponent(IComponent component) {
		m_component = component;
	}

	protected synchronized IComponentProvider getComponentProvider()
			throws PortalException {
		if (m_componentProvider == null) {
			// The provider is named after the grandparent Thing, the parent of the parent
			// category, in the portal system locale.
			IThingID categoryID = getParentID();
			IThingID providerID = categoryID.getThing().getParentID();
			IGlobalProvider gp = PortalSystem
					.getComponentProvider(IGlobalProvider.class);
			String componentProviderName = providerID.getThing().getName(gp.getPortalSystemLocale().getLanguage());
			m_componentProvider = PortalSystem
					.getComponentProvider(IComponentProvider.class,
							componentProviderName);
		}
		return m_componentProvider;
	}

	public void setComponentProvider(IComponentProvider componentProvider) {
		m_componentProvider = componentProvider;
	}

	// Load all Base attributes from DB
	protected void loadBasicAttrs() throws MetaException {
		// Returns early only if already loaded and loadAll is not set.
		if (m_hasXInfo && !loadAll)
			return;

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this,
				new String[] { PROPERTY_COMPONENTCLASSNAME, PROPERTY_ENABLED,
						PROPERTY_CONFIGFILE, PROPERTY_FILECONTENTSOURCE });
		if (!loaded) {
			// When no stored row exists, setDefaults runs and currently leaves the field initial
			// values in place.
			setDefaults();
		}
		// Set even when nothing was loaded, so the defaults count as loaded.
		m_hasXInfo = true;
	}

	// Save all basic attributes to DB
	protected void saveBasicAttrs() throws MetaException {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] {
					PROPERTY_COMPONENTCLASSNAME, PROPERTY_ENABLED,
					PROPERTY_CONFIGFILE, PROPERTY_FILECONTENTSOURCE });
		} finally {
			// Runs in finally so the cached Thing is refreshed even when the save throws.
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	@Override
	protected void invalidate() {
		super.invalidate();
		// Clearing the flag makes the next getter reread the attributes from storage.
		m_hasXInfo = false;
	}

	@Override
	public void loadExtendedInfo() throws MetaException {
		super.loadExtendedInfo();
		// The base extended info is loaded before the basic attributes.
		loadBasicAttrs();
	}

	@Override
	public void saveExtendedInfo() throws MetaException {
		super.saveExtendedInfo();
		saveBasicAttrs();
	}

}
