/*
 * Wraps one of several configuration sources (a property map, an XML element, a raw config string,
 * a URI or another component's data) behind a single initializable component-data view. Each
 * `newInstance` overload builds an anonymous subclass that fills only the field for its source and
 * decides where the class name and config file come from. The `Object` overload picks the overload
 * by runtime type. The shared getters then serve what was supplied and derive the rest on demand:
 * the config string is serialized from the element, and the properties map is built from the
 * element's attributes, each cached after the first call.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IConstants;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public abstract class InitComponentData implements IInitializableComponentData, IConstants {
    private static Logger logger = LoggerFactory.getLogger(InitComponentData.class);

    protected Map<String, Object> m_properties;
    protected Element m_configElement;
    protected String m_configStream;
    protected IURI m_uri;

    // used when converting from another IComponentData
    protected String m_componentClass = null;
    protected String m_configFile = null;


    /**
     * Class name and config file are read from the map keys "class" and "configFile" on every
     * call, so later changes to the same map are seen.
     */
    public static IInitializableComponentData newInstance(Map<String, Object> properties) {
        InitComponentData initComponentData = new InitComponentData() {
            @Override
            public String getComponentClassName() {
                return (String)m_properties.get("class");
            }

            @Override
            public String getConfigFile() {
                return (String)m_properties.get("configFile");
            }
        };
        initComponentData.m_properties = properties;

        return (initComponentData);
    }

    /**
     * Class name and config file come from the element's "class" and "configFile" attributes; a
     * DOM element returns an empty string, not null, for a missing attribute.
     */
    public static IInitializableComponentData newInstance(Element config) {
        InitComponentData initComponentData = new InitComponentData() {
            @Override
            public String getComponentClassName() {
                return m_configElement.getAttribute("class");
            }

            @Override
            public String getConfigFile() {
                return m_configElement.getAttribute("configFile");
            }
        };
        initComponentData.m_configElement = config;

        return (initComponentData);
    }

    /**
     * A raw config string carries no class name or config file, so both getters return null.
     */
    public static IInitializableComponentData newInstance(String config) {
        InitComponentData initComponentData = new InitComponentData() {
            @Override
            public String getComponentClassName() {
                return null;
            }

            @Override
            public String getConfigFile() {
                return null;
            }
        };
        initComponentData.m_configStream = config;

        return (initComponentData);
    }

    /**
     * A URI carries no class name or config file, so both getters return null.
     */
    public static IInitializableComponentData newInstance(IURI uri) {
        InitComponentData initComponentData = new InitComponentData() {
            @Override
            public String getComponentClassName() {
                return null;
            }

            @Override
            public String getConfigFile() {
                return null;
            }
        };
        initComponentData.m_uri = uri;

        return (initComponentData);
    }

    /**
     * Copies every view of the source in a fixed order. If one getter throws `PortalException`,
     * the fields assigned before it keep their values, the later ones stay null, and the
     * half-filled instance is still returned after a warning is logged.
     */
    public static IInitializableComponentData newInstance(IComponentData componentData) {
        InitComponentData initComponentData = new InitComponentData() {
            @Override
            public String getComponentClassName() {
                return m_componentClass;
            }

            @Override
            public String getConfigFile() {
                return m_configFile;
            }
        };

        try {
            initComponentData.m_uri = componentData.getURI();
            initComponentData.m_configElement = componentData.getConfig();
            initComponentData.m_properties = componentData.getProperties();
            initComponentData.m_componentClass = componentData.getComponentClassName();
            initComponentData.m_configFile = componentData.getConfigFile();
            initComponentData.m_configStream = componentData.getConfigStream();
        } catch (PortalException pe) {
            logger.warn(pe.getMessage(), pe);
        }

        return (initComponentData);
    }

    /**
     * Types are tested in the order `Map`, `Element`, `IURI`, `IComponentData`, `String`. An
     * object that implements both `IURI` and `IComponentData` is therefore treated as a URI. Any
     * other type raises `PortalRuntimeException` carrying the object's text.
     */
    public static IInitializableComponentData newInstance(Object object) {
        if (object instanceof Map) {
            return (newInstance((Map<String, Object>)object));
        }
        else if (object instanceof Element) {
            return (newInstance((Element)object));
        }
        else if (object instanceof IURI) {
            return (newInstance((IURI)object));
        }
        else if (object instanceof IComponentData) {
            return (newInstance((IComponentData)object));
        }
        else if (object instanceof String) {
            return (newInstance((String)object));
        }

        throw(new PortalRuntimeException(com.talrero.portal.resources.System.class, "POP.005.0010", new Object[] { object.toString() }));
    }

    public Element getConfig() {
        return (m_configElement);
    }

    /**
     * Lazily serializes the element the first time and keeps the result, so later edits to the
     * element are not reflected. When neither a string nor an element was supplied, the result is
     * null.
     */
    public String getConfigStream() {
       if ((m_configStream == null) && (m_configElement != null)) {
           m_configStream = XMLUtil.toString(m_configElement);
        }
        return (m_configStream);
    }

    /**
     * Built from the element's attributes only when no map was supplied; the copy into a `HashMap`
     * gives callers a mutable map that is cached for later calls.
     */
    public Map<String, Object> getProperties() {
        if (m_properties == null) {
            m_properties = new HashMap<String,Object>(XMLUtil.getMapFromElementAttributes(m_configElement));
        }
        return (m_properties);
    }

    public IURI getURI() {
        return (m_uri);
    }
}
