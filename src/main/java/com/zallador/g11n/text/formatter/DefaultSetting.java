package com.zallador.g11n.text.formatter;

/**
 * The style a format category (NAME, ADDR ...) uses unless another is asked for.
 */
public class DefaultSetting
{
    private final String m_category;
    private final String m_defaultStyle;

    /**
     * The category keeps the caller's spelling, which may differ in case from the data.
     */
    public DefaultSetting(String category, String defaultStyle)
    {
        m_category = category;
        m_defaultStyle = defaultStyle;
    }

    public String getCategory()
    {
        return m_category;
    }

    public String getDefaultStyle()
    {
        return m_defaultStyle;
    }
}
