package com.zallador.g11n.text.formatter;

/**
 * Where one field (attribute code) goes in a layout: its line and its position on the line.
 */
public class FormatLayoutAttribute
{
    private final String m_attributeCode;
    private final int m_lineNumber;
    private final int m_position;

    public FormatLayoutAttribute(String attributeCode, int lineNumber, int position)
    {
        m_attributeCode = attributeCode;
        m_lineNumber = lineNumber;
        m_position = position;
    }

    public String getAttributeCode()
    {
        return m_attributeCode;
    }

    public int getLineNumber()
    {
        return m_lineNumber;
    }

    public int getPosition()
    {
        return m_position;
    }
}
