/*
 * Describes one cache as component data. The constructor stores the class name, name, enabled
 * flag, maximum size and clustered flag as string properties, and the accessors parse them back.
 * getComponent builds the cache from its class name on the first call and returns that same
 * instance afterwards.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.rtl.util.ObjectUtil;

import java.util.HashMap;

public class CacheComponentData extends SimpleComponentData {
    
    public CacheComponentData(IComponentProvider componentProvider, String className, String name, boolean enabled, int maxSize, boolean isClustered) {
        super(new HashMap(), componentProvider);
        m_properties.put("class", className);
        m_properties.put("name", name);
        m_properties.put("enabled", String.valueOf(enabled));
        m_properties.put("maxSize", String.valueOf(maxSize));
        m_properties.put("isClustered", String.valueOf(isClustered));
    }
    
    
    public IComponent getComponent() throws PortalException {
        if (m_component == null) m_component = (ICache) ObjectUtil.createObject(getComponentClassName());
        return m_component;
    }

    /**
     * Boolean.parseBoolean yields false for a missing value or anything other than "true" in any
     * case.
     */
    public boolean isClustered() throws PortalException {
        return Boolean.parseBoolean((String) getProperties().get("isClustered"));
    }

    public void setIsClustered(boolean isClustered) throws PortalException {
        getProperties().put("isClustered", String.valueOf(isClustered));
    }
    
    /**
     * Integer.parseInt throws NumberFormatException if the property is missing or not numeric.
     */
    public int getMaxSize() throws PortalException {
        return Integer.parseInt((String) getProperties().get("maxSize"));
    }

    public void setMaxSize(int maxSize) throws PortalException {
        getProperties().put("maxSize", String.valueOf(maxSize));
    }
    
}
