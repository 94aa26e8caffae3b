/*
 * Holds one label and value fixed at construction and yields a new SelectItem from them on each
 * call.
 */
package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ISelectItemProvider;

import java.io.Serializable;

import javax.faces.model.SelectItem;

/**
 * A fixed option.
 */
public class DefaultSelectItemProvider implements ISelectItemProvider, Serializable
{
    private static final long serialVersionUID = 1L;

    protected String m_label;
    protected Object m_value;

    public DefaultSelectItemProvider(String label, Object value)
    {
        m_label = label;
        m_value = value;
    }

    public String getLabel()
    {
        return m_label;
    }

    public Object getValue()
    {
        return m_value;
    }

    public SelectItem getSelectItem()
    {
        // SelectItem takes the value first and the label second, the reverse of this constructor.
        return new SelectItem(m_value, m_label);
    }
}
