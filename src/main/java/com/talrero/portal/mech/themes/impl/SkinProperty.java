/*
 * Holds one skin setting: a full name, its value and description, plus whether it came from a
 * parent set and the parent's value. The name is split at the first '/' into a type and a title,
 * e.g. "header/color" gives type "header" and title "color", and a name without a slash gives type
 * "" and title equal to the name; setType and setTitle rebuild the name from the two parts.
 * Equality and hashing use only name, value and description, so the inherited flag and inherited
 * value play no part in list removal.
 */
package com.talrero.portal.mech.themes.impl;

public class SkinProperty
{

    protected String m_name = null;
    protected String m_value = null;
    protected String m_description = null;
    protected String m_type = null;
    protected String m_title = null;
    protected boolean m_inherited = false;
    protected String m_inheritedValue = null;

    public SkinProperty()
    {
    }

    public SkinProperty(String name, String value, String description)
    {
        this();
        setName(name);
        setValue(value);
        setDescription(description);
    }

    public SkinProperty(String name, String value, String description, boolean inherited, String inheritedValue)
    {
        this(name, value, description);
        setInherited(inherited);
        setInheritedValue(inheritedValue);
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * Splits at the first slash only, so "a/b/c" gives type "a" and title "b/c"; a null name gives
     * type "" and a null title.
     */
    public void setName(String name)
    {
        m_name = name;
        m_type = "";
        m_title = name;

        if (name != null)
        {
            int slash = name.indexOf('/');
            if (slash != -1)
            {
                m_type = name.substring(0, slash);
                m_title = name.substring(slash + 1);
            }
        }
    }

    public String getValue()
    {
        return m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public String getType()
    {
        return m_type;
    }

    /**
     * A null type leaves the name equal to the title alone; a null title becomes "" after the
     * slash.
     */
    public void setType(String type)
    {
        m_type = type;
        if (m_type != null)
            m_name = m_type + '/' + (m_title != null ? m_title : "");
        else
            m_name = m_title;
    }

    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String title)
    {
        m_title = title;
        if (m_type != null)
            m_name = m_type + '/' + (m_title != null ? m_title : "");
        else
            m_name = m_title;
    }

    public boolean isInherited()
    {
        return m_inherited;
    }

    public void setInherited(boolean inherited)
    {
        m_inherited = inherited;
    }

    public String getInheritedValue()
    {
        return m_inheritedValue;
    }

    public void setInheritedValue(String inheritedValue)
    {
        m_inheritedValue = inheritedValue;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof SkinProperty)
        {
        	SkinProperty sp = (SkinProperty) o;
            return (m_name == null ? m_name == sp.m_name : m_name.equals(sp.m_name))
                    && (m_value == null ? m_value == sp.m_value : m_value.equals(sp.m_value))
                    && (m_description == null ? m_description == sp.m_description : m_description.equals(sp.m_description));
        } else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Sums the three string hashes, counting null as "", which matches equals treating two
        // nulls as equal.
        return (m_name == null ? "".hashCode() : m_name.hashCode()) + (m_value == null ? "".hashCode() : m_value.hashCode())
                + (m_description == null ? "".hashCode() : m_description.hashCode());
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer(256);
        // Formats as "name=value #description"; nulls print as "null".
        buf.append(m_name).append("=").append(m_value).append(" #").append(m_description);
        return buf.toString();
    }
}
