/*
 * Holds a component's configuration in any one of four forms — a config string, a DOM element, a
 * property map or another component data object — and derives the other views lazily. The property
 * map is built from the element's attributes on first use and then cached; the class, enabled and
 * configFile accessors all read and write that map. The URI and the component are resolved through
 * the component provider on first request and cached. When no provider was given, the provider is
 * taken from the component.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IConstants;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.debug.DebugException;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * A simple component data IF that provides accessors to access the data of the
 * element that is passed in.
 */
public class SimpleComponentData implements IComponentData, IConstants {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Stays null until a constructor or setProperties supplies it, or until getProperties builds
	 * it from the element.
	 */
	protected Map<String, Object> m_properties;
	protected Element m_configElement;
	protected IComponentProvider m_componentProvider;
	protected IURI m_uri;
	protected String m_configStream;
	protected transient IComponent m_component;

	public SimpleComponentData(String configStream, IComponentProvider componentProvider){
		super();
		m_configStream = configStream;
		m_componentProvider = componentProvider;
	}
	
	public SimpleComponentData(Element configElement, IComponentProvider componentProvider) {
		super();
		m_configElement = configElement;
		m_componentProvider = componentProvider;
	}

	/**
	 * The map is kept by reference, so later puts through the setters land in the caller's map.
	 * setProperties, by contrast, copies its argument.
	 */
	public SimpleComponentData(Map<String, ?> properties, IComponentProvider componentProvider) {
		super();
		m_properties = (Map<String, Object>) properties;
		m_componentProvider = componentProvider;
	}

	/**
	 * Shares the source's element, property map and URI rather than copying them.
	 */
	public SimpleComponentData(IInitializableComponentData initializableComponentData, IComponentProvider componentProvider) {
		super();
		m_componentProvider = componentProvider;
		m_configElement = initializableComponentData.getConfig();
		m_properties = initializableComponentData.getProperties();
		m_uri = initializableComponentData.getURI();
	}
	
	@Override
	public IURI getURI() throws PortalException {
		// With no provider the URI stays null and is retried on the next call; once built, it is
		// cached even if "name" changes later.
		if (m_uri == null) {
			IComponentProvider provider = getComponentProvider();
			if (provider != null) {
				m_uri = new com.talrero.portal.system.URI(PathUtil.appendPath(provider.getURI().toString(), (String) getProperties().get("name")));
			}
		}
		return m_uri;
	}

	@Override
	public String getComponentClassName() throws PortalException {
		return (String) getProperties().get("class");
	}

	@Override
	public void setComponentClassName(String className) throws PortalException {
		getProperties().put("class", className);
	}

	@Override
	public boolean getEnabled() throws PortalException {
		// Only "true", in any case, counts as enabled; a missing value or any other text gives
		// false.
		return "true".equalsIgnoreCase((String) getProperties().get("enabled"));
	}

	@Override
	public void setEnabled(boolean enabled) throws PortalException {
		getProperties().put("enabled", String.valueOf(enabled));
	}
	
	@Override
	public String getConfigStream() throws PortalException {
	    // The string is generated from the element once. After that, setConfig with a new element
	    // does not refresh it.
	    if (m_configStream == null && m_configElement != null) {
	        m_configStream = XMLUtil.toString(m_configElement);
	    }
	    return m_configStream;
	}

	public void setConfigStream(String config) throws PortalException {
	    m_configStream = config;
	}
	
	@Override
	public Element getConfig() throws PortalException {
		return m_configElement;
	}

	@Override
	public void setConfig(Element configElement) throws PortalException {
		m_configElement = configElement;
	}

	@Override
	public Map<String, Object> getProperties() throws PortalException {
		// Built from the element's attributes once, so later edits to the element are not
		// reflected. Data created from a config string alone throws here unless setConfig was
		// called first.
		if (m_properties == null) {
			if (m_configElement == null) {
				String msg = "Invalid state for this Data.  No props or element";
				logger.error(msg);
				throw new DebugException(msg);
			}
			// Get the rest of the properties
			m_properties = new HashMap<>(XMLUtil.getMapFromElementAttributes(m_configElement));
		}
		return m_properties;
	}

	@Override
	public DifferenceMap setProperties(Map<String, ? extends Object> properties) throws PortalException {
		// The argument is copied. Null is always returned, because no difference map is computed.
		m_properties = new HashMap<>(properties);
		return null;
	}

	@Override
	public IComponent getComponent() throws PortalException {
		// Cached once resolved; it stays null and is retried while no provider can be found.
		if (m_component == null) {
			IComponentProvider provider = getComponentProvider();
			if (provider != null) {
				m_component = provider.getComponent(this);
			}
		}
		return m_component;
	}

	@Override
	public void setComponent(IComponent component) {
		m_component = component;
	}

	@Override
	public String getConfigFile() throws PortalException {
		return (String) getProperties().get("configFile");
	}

	@Override
	public void setConfigFile(String configFile) throws PortalException {
		getProperties().put("configFile", configFile);
	}

	/**
	 * Falls back to the component's own provider and caches it, so a later setComponent does not
	 * change an already resolved provider.
	 */
	private IComponentProvider getComponentProvider() {
		if (m_componentProvider == null) {
			if (m_component != null) {
				m_componentProvider = m_component.getComponentProvider();
			}
		}
		return m_componentProvider;
	}
}
