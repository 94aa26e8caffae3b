/*
 * Carries the ID, xtype, name and optional property map of a portlet to be created, as a plain
 * bean with no logic.
 */
package com.talrero.portal.mech.storage.page;

import java.util.Map;

public class NewPortletData
{
    // Data
    
    protected String m_id = null;
    protected String m_xtype = null;
    protected String m_name = null;

    protected Map<String, Object> m_properties = null;
    
	// Constructors

    public NewPortletData()
    {
    }
    
    public NewPortletData(String id, String xtype, String name)
    {
        m_id = id;
        m_xtype = xtype;
        m_name = name;
    }

    public NewPortletData(String id, String xtype, String name, Map<String, Object> properties)
    {
        m_id = id;
        m_xtype = xtype;
        m_name = name;
        // The map is stored by reference, not copied. The three-argument constructor leaves it
        // null, so getProperties can return null.
        m_properties = properties;
    }

    // Details
    
    public String getId()  { return m_id; }
    public void setId(String id)  { m_id = id; }
    
    public String getXtype()  { return m_xtype; }
    public void setXtype(String xtype)  { m_xtype = xtype; }
    
    public String getName()  { return m_name; }
    public void setName(String name)  { m_name = name; }
    
    public Map<String, Object> getProperties()  { return m_properties; }
    public void setProperties(Map<String, Object> properties)  { m_properties = properties; }
    
}
