/*
 * Carries a name and a ServletContext as component data so that a PortletApplication can be set up
 * for an application deployed straight onto the app server. The constructor sets the only two
 * fields. getComponentClassName names PortletApplication as the class to build. The other config,
 * URI, property, enabled and component getters return null, an empty map or false, and each setter
 * leaves the object unchanged.
 */
package com.talrero.portal.framework.portletcontainer.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;

/**
 * This class is only used to initialize portlet application implementations that are deployed directly
 * onto the app server, with no IS componet directory.
 */
public class PortletAppInitData implements IInitializableComponentData, IComponentData {
    /**
     * Set only by the constructor; no setter here writes either field.
     */
    private String m_name;
    private ServletContext m_servletContext;

    /**
     * Neither argument is checked for null; each is stored as given and handed back unchanged by
     * its getter.
     */
    public PortletAppInitData(String name, ServletContext servletContext) {
        m_name = name;
        m_servletContext = servletContext;
    }

    public String getName() {
        return m_name;
    }

    public ServletContext getServletContext() {
        return m_servletContext;
    }


    /*
     * @see com.talrero.portal.system.IComponentData#getConfigStream()
     */
    public String getConfigStream() {

        // No config text is held for this data, so callers get null instead of a stream to parse.
        return null;
    }

    /*
     * @see com.talrero.portal.system.IComponentData#getComponentClassName()
     */
    public String getComponentClassName() {

        // The fully qualified name of PortletApplication is the one value here that points at a
        // component class.
        return PortletApplication.class.getName();
    }

    /*
     * @see com.talrero.portal.system.IInitializableComponentData#getConfig()
     */
    public Element getConfig() {

        return null;
    }

    public void setConfigStream(String configStream) throws PortalException {

    }

    /*
     * @see com.talrero.portal.system.IComponentData#getProperties()
     */
    public Map<String, Object> getProperties() {

        // Collections.emptyMap is immutable, so a caller that tries to put entries into the result
        // gets an UnsupportedOperationException.
        return Collections.<String, Object> emptyMap();
    }

    /*
     * @see com.talrero.portal.system.IComponentData#getURI()
     */
    public IURI getURI() {

        return null;
    }

    /*
     * @see com.talrero.portal.system.IInitializableComponentData#getConfigFile()
     */
    public String getConfigFile() {

        return null;
    }

    /*
     * @see com.talrero.portal.system.IInitializableComponentData#setComponentClassName(java.lang.String)
     */
    public void setComponentClassName(String componentClassName) throws PortalException {

    }

    /*
     * @see com.talrero.portal.system.IComponentData#getEnabled()
     */
    public boolean getEnabled() throws PortalException {

        // The data always reports itself as disabled, and since setEnabled stores nothing this
        // answer cannot change.
        return false;
    }

    /*
     * @see com.talrero.portal.system.IComponentData#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) throws PortalException {

    }

    /*
     * @see com.talrero.portal.system.IInitializableComponentData#setConfig(org.w3c.dom.Element)
     */
    public void setConfig(Element configElement) throws PortalException {

    }

    /*
     * @see com.talrero.portal.system.IInitializableComponentData#setProperties(java.util.Map)
     */
    public DifferenceMap setProperties(Map<String, ? extends Object> props) throws PortalException {

        // Nothing is stored, and null comes back where a DifferenceMap of changed properties would
        // otherwise be.
        return null;
    }

    /*
     * @see com.talrero.portal.system.IInitializableComponentData#getComponent()
     */
    public IComponent getComponent() throws PortalException {

        // No component is kept; setComponent discards its argument, so this getter stays null.
        return null;
    }

    /*
     * @see com.talrero.portal.system.IInitializableComponentData#setComponent(com.talrero.portal.system.IComponent)
     */
    public void setComponent(IComponent component) {

    }

    /*
     * @see com.talrero.portal.system.IInitializableComponentData#setConfigFile(java.lang.String)
     */
    public void setConfigFile(String config) throws PortalException {

    }

}
