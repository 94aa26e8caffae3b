/*
 * Holds one column's width and its list of attribute strings as plain fields, with a default width
 * of 33% and an empty list.
 */
package com.talrero.portal.mech.storage.page;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>Description:</b>   Acts as bean for a columns worth of info about a page</p>
 */
public class ColumnLocation
{
    protected String m_width = null;
    protected List<String> m_attributes = null;

    public ColumnLocation()
    {
        m_width = "33%";
        m_attributes = new ArrayList<String>(8);
    }

    public ColumnLocation(String width)
    {
        this();
        m_width = width;
    }

    public ColumnLocation(String width, List<String> attributes)
    {
        this(width);
        // A non-null list is kept as given rather than copied. The copy constructor therefore
        // shares its attribute list with the source, and later edits show in both.
        if (attributes != null)
        { m_attributes = attributes; }
    }

    public ColumnLocation(ColumnLocation column)
    {
        this(column.m_width, column.m_attributes);
    }

    public String getWidth()  { return m_width; }
    public void setWidth(String width)  { m_width = width; }
    
    public List<String> getAttributes()  { return m_attributes; }
    
    public boolean hasAttribute(String attr)  { return m_attributes.contains(attr); }
    public void addAttribute(String attr)  { m_attributes.add(attr); }
    public boolean removeAttribute(String attr)  { return m_attributes.remove(attr); }
    public void removeAllAttributes()  { m_attributes.clear(); }
    
    public void addAttributes(List<String> attributes)  { m_attributes.addAll(attributes); }

}
