/*
 * Builds the lowercase keys that identify components, from a name and an optional type given
 * directly, from a DOM config element's attributes, from a property map or from a component's
 * data.
 */
package com.talrero.portal.system;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class ComponentUtil
{
    private static Logger logger = LoggerFactory.getLogger(ComponentUtil.class);
    
    /**
     * With a type the key is name_type, so "Meta" and "Default" give "meta_default"; without a
     * type it is the lowercased name, or null when both are empty.
     */
    public static String constructComponentKey(String name, String type)
    {
        if(StringTools.isEmpty(type))
        {
            if(StringTools.isEmpty(name))
            {
                return null;
            }
            else
            {
                return name.toLowerCase();
            }
        }
        else
        {
            return (name + '_' + type).toLowerCase();
        }
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so an element with neither
     * name nor type yields null.
     */
    public static String constructComponentKey(Element configElem)
    {
        String name = configElem.getAttribute("name");
        String type = configElem.getAttribute("type");
        return ComponentUtil.constructComponentKey(name, type);
    }

    public static String getComponentClassName(Element configElem)
    {
        return configElem.getAttribute("class");
    }

    public static String constructComponentKey(Map<?, ?> properties)
    {
        String name = (String)properties.get("name");
        String type = (String)properties.get("type");
        return ComponentUtil.constructComponentKey(name, type);
    }

    /**
     * If reading the component data throws PortalException, the warning is logged and the plain
     * component name is returned, which is not lowercased.
     */
    public static String constructComponentKey(IComponent component)
    {
        try
        {
            return ComponentUtil.constructComponentKey(component.getComponentData().getProperties());
        }
        catch(PortalException e)
        {
            logger.warn(e.getMessage(), e);
        }
        return component.getComponentName();
    }
}
