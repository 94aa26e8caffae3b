package com.talrero.portal.system.osgi;

import com.talrero.caf.common.XMLUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * OSGi-version of component data.
 * The component data object has no interaction with the service source and
 * uses the given <b>property</b> map as the one and only source for
 * all exposed property getters/setters.
 */
public class OsgiServiceComponentData implements
    IComponentData {

    /**
     * Always a private copy of the map it was built from, so later changes to the caller's map are
     * not seen.
     */
    protected Map<String,Object> m_properties; // property view of this service
    protected Element m_configElement;
    protected IComponentProvider m_componentProvider;
    protected IURI m_uri;
    protected String m_configStream;
    protected transient IComponent m_component;
    
    private IInitializable initializable = null;
    
    /**
     * A null map throws NullPointerException here, because the HashMap copy constructor rejects
     * null.
     */
    public OsgiServiceComponentData(Map<String, ? extends Object> properties) {
    	// private property map we use from now on
    	m_properties = new HashMap<String, Object>(properties);
    }
    
    public OsgiServiceComponentData(Map<String, ? extends Object> properties, IInitializable service) {
        this(properties);
        this.initializable = service;
    }

    public OsgiServiceComponentData(
        Map<String, ? extends Object> properties,
        IComponentProvider componentProvider) {

    	this(properties);
        m_componentProvider = componentProvider;
    }

    public OsgiServiceComponentData(
        Map<String, ? extends Object> properties,
        IComponentProvider componentProvider,
        IComponent component) {

    	this(properties, componentProvider);
        setComponent(component);
    }

    /**
     * Get whether the component is enabled or not.
     */
    @Override
    public boolean getEnabled() throws PortalException {
        // Always enabled; setEnabled is not supported.
        return true;
    }

    /**
     * Set whether the component is enabled or not.
     */
    @Override
    public void setEnabled(boolean enabled) throws PortalException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Retrieve the service ID ("<i>component.id</i>" property).
     * @return the service ID, or "unknown" if none is given.
     */
    public String getServiceID() {
    	String serviceID = null;
    	try {
    		Map<?, ?> props = getProperties();
    		// A non-String value under "component.id" throws ClassCastException, which the catch
    		// below swallows, so the result is "unknown".
    		if(props!=null) serviceID = (String) props.get("component.id"); // returns null as well if "component.id" doesnt exist
    	} catch(Throwable e) {
    	}
    	return (serviceID==null) ? "unknown" : serviceID;
    }

    /**
     * Get the initializable service, or the component if no service was given.
     */
    public IInitializable getInitializable() throws PortalException {
    	// Falls back to the component, which may itself be null when no provider or component is
    	// known.
    	if (initializable == null) {
    		return getComponent();
    	}
        return initializable;
    }
    
    @Override
    public IComponent getComponent() throws PortalException {
    	// the given service is the component itself
    	if(initializable!=null && initializable instanceof IComponent) return (IComponent) initializable;
    	
        // if there's no component yet, ask the componentProvider for one
        if (m_component == null) {
            // Only the stored provider is used here, since a provider taken from the component
            // cannot exist while the component is still null.
            IComponentProvider componentProvider = m_componentProvider;
            if (componentProvider != null) {
                // The provider's answer is cached, so it is asked only until it returns a non-null
                // component.
                m_component = componentProvider.getComponent(this);
            }
        }
        return m_component;
    }

    private IComponentProvider getComponentProvider() {
        if (m_componentProvider == null) {
            // no provider was given to the constructor; take it from the component
            try {
                // PortalException from this lookup is dropped, leaving the provider null.
                IComponent component = getComponent();
                if (component != null) {
                    m_componentProvider = component.getComponentProvider();
                }
            } catch (PortalException e) {
            }
        }
        return m_componentProvider;
    }

    /**
     * Get the URI of the component.
     */
    @Override
    public IURI getURI() throws PortalException {
        if (m_uri == null) {
            IComponentProvider componentProvider = getComponentProvider();
            if (componentProvider != null) {
                // Builds "<providerURI>/<name>"; a missing "name" property gives ".../null". The
                // URI is cached once built and never rebuilt.
                m_uri = new URI(String.format("%s/%s",componentProvider.getURI().toString(),(String)getProperties().get("name")));
            }
        }
        return m_uri;
    }
    
    /**
     * Get the classname of the component.
     */
    @Override
    public String getComponentClassName() throws PortalException {
        return (String)getProperties().get("class");
    }

    /**
     * Set the classname of the component.
     */
    @Override
    public void setComponentClassName(String className) throws PortalException {
        getProperties().put("class", className);
    }

    /**
     * Get the component configuration
     */
    @Override
    public Element getConfig() throws PortalException {
        return m_configElement;
    }

    /**
     * Set the component configuration
     */
    @Override
    public void setConfig(Element configElement) throws PortalException {
        m_configElement = configElement;
    }

    /**
     * Get the stream configuration
     */
    @Override
    public String getConfigStream() throws PortalException {
        if (m_configStream == null && m_configElement != null) {
            try {
                // Serialized once and cached; a later setConfig does not refresh a stream already
                // built.
                m_configStream = XMLUtil.serialize(m_configElement);
            }
            catch (IOException e) {
                throw PortalException.reuseOrWrapException(e);
            }
        }
        return m_configStream;
    }

    /**
     * Set the stream configuration
     */
    @Override
    public void setConfigStream(String config) throws PortalException {
        m_configStream = config;
    }

    /**
     * Get the property list as a map (key = propName)
     */
    @Override
    public Map<String,Object> getProperties() throws PortalException {
        if (m_properties == null) {
            // Only reached if m_properties was set to null elsewhere; the constructors always set
            // it.
            m_properties = new HashMap<String, Object>(XMLUtil.getMapFromElementAttributes(m_configElement));
        }
        return m_properties;
    }

    /**
     * Set property list from a Map
     */
    @Override
    public DifferenceMap setProperties(Map<String, ? extends Object> properties) throws PortalException {
        // no difference map is computed
        m_properties = new HashMap<String, Object>(properties);
        // Always returns null instead of a DifferenceMap, so callers must accept null.
        return null;
    }

    /**
     * Set the component.
     */
    @Override
    public void setComponent(IComponent component) {
        m_component = component;
    }

    /**
     * Get the config file of the component.
     */
    @Override
    public String getConfigFile() throws PortalException {
        return (String)getProperties().get("configFile");
    }

    /**
     * Set the config file of the component.
     */
    @Override
    public void setConfigFile(String configFile) throws PortalException {
        getProperties().put("configFile", configFile);
    }
}
