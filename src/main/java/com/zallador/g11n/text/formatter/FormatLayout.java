/*
 * Holds a format code and the layout attributes added to it, kept in the order they were added.
 */
package com.zallador.g11n.text.formatter;

import java.util.Vector;

/**
 * The fields of one format, in layout order.
 */
public class FormatLayout
{
    private final String m_formatCode;
    private final Vector<FormatLayoutAttribute> m_attributes = new Vector<FormatLayoutAttribute>();

    public FormatLayout(String formatCode)
    {
        m_formatCode = formatCode;
    }

    public String getFormatCode()
    {
        return m_formatCode;
    }

    public void addFormatLayoutAttribute(FormatLayoutAttribute attribute)
    {
        m_attributes.add(attribute);
    }

    public Vector<FormatLayoutAttribute> getFormatLayoutAttributes()
    {
        // Returns a copy of the vector, so adding to or removing from it leaves the layout
        // unchanged; the attribute objects themselves are shared.
        return new Vector<FormatLayoutAttribute>(m_attributes);
    }
}
