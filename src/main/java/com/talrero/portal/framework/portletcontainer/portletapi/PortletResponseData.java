/*
 * Carries what a portlet hands back: a properties map that starts as an empty HashMap, and a
 * preferences map of string arrays that stays null until set. addProperty writes into whichever
 * properties map setProperties last installed, and both getters return the stored maps themselves.
 */
package com.talrero.portal.framework.portletcontainer.portletapi;

import com.talrero.portal.framework.portletcontainer.IPortletResponseData;

import java.util.HashMap;
import java.util.Map;

public class PortletResponseData implements IPortletResponseData {

    private Map<String, Object> m_properties = new HashMap<String, Object>();
    private Map<String, String[]> preferences = null;
    
    public Map<String, Object> getProperties() {
        return m_properties;
    }

//    IPortletResponseData
    
    public void addProperty(String key, Object o) {
        m_properties.put(key, o);
    }
    
    public void setProperties(Map<String, Object> properties) {
        m_properties = properties;
    }

    /**
     * @return the preferences
     */
    public Map<String, String[]> getPreferences() {
        return preferences;
    }

	@Override
	public void setPreferences(Map<String, String[]> preferences) {
		this.preferences = preferences;
	}
    
    
}
