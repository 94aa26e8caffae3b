/*
 * Holds the definition of one component: its URI, implementing class name, enabled flag,
 * configuration as a DOM element, as a string and as a file, its property map, and the component
 * built from it. Every member except setComponent declares PortalException.
 */
package com.talrero.portal.system;

import com.talrero.portal.PortalException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

import org.w3c.dom.Element;

public interface IComponentData
{
    public IURI getURI() throws PortalException;
    public String getComponentClassName() throws PortalException;
    public void setComponentClassName(String clsName) throws PortalException;
    public boolean getEnabled() throws PortalException;
    public void setEnabled(boolean enabled) throws PortalException;
    public Element getConfig() throws PortalException;
    public void setConfig(Element config) throws PortalException;
    public String getConfigStream() throws PortalException;
    public void setConfigStream(String configStream) throws PortalException;
    /**
     * BaseComponent reads the "name" key of this map to name a component, and ComponentUtil reads
     * "name" and "type" to build its key.
     */
    public Map<String,Object> getProperties() throws PortalException;
    public DifferenceMap setProperties(Map<String,? extends Object> props) throws PortalException;
    public IComponent getComponent() throws PortalException;
    public void setComponent(IComponent component);
    public String getConfigFile() throws PortalException;
    public void setConfigFile(String configFile) throws PortalException;
}
