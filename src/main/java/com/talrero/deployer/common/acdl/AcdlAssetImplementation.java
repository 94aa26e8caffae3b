package com.talrero.deployer.common.acdl;

/**
 * How an asset is implemented (its implementation type).
 */
public class AcdlAssetImplementation
{
    /**
     * Written unchanged, escaped, as the type attribute of the implementation element.
     */
    private final String m_type;

    public AcdlAssetImplementation(String type)
    {
        m_type = type;
    }

    public String getType()
    {
        return m_type;
    }
}
