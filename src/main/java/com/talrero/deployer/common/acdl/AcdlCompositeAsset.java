package com.talrero.deployer.common.acdl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The composite a project deploys as: its assets (by ID, in the order added) and descriptive
 * properties.
 */
public class AcdlCompositeAsset extends AcdlAsset
{
    private final Map<String, AcdlAsset> m_assets = new LinkedHashMap<String, AcdlAsset>();
    private final Map<String, String> m_attributes = new LinkedHashMap<String, String>();

    public AcdlCompositeAsset(String name, String displayName)
    {
        super(name, displayName, true);
    }

    /**
     * Adds the asset; a second asset with an ID already present is merged into the first.
     */
    public void addAsset(AcdlAsset asset)
    {
        // On a duplicate ID the first asset keeps its place and display name; the second is merged
        // in, not stored.
        AcdlAsset existing = m_assets.get(asset.getName());
        if (existing != null)
            existing.merge(asset);
        else
            m_assets.put(asset.getName(), asset);
    }

    public boolean hasAsset(String name)
    {
        return m_assets.containsKey(name);
    }

    /**
     * Merges the asset into the asset of the same ID (adds it when there is none).
     */
    public void updateAsset(AcdlAsset asset)
    {
        addAsset(asset);
    }

    public Collection<AcdlAsset> getAssets()
    {
        // A snapshot in insertion order.
        return Collections.unmodifiableCollection(new ArrayList<AcdlAsset>(m_assets.values()));
    }

    /**
     * A descriptive attribute of the composite (build version, runtime version ...).
     */
    public void setAttribute(String name, String value)
    {
        // A null value removes the attribute; setting one again keeps its position.
        if (value == null)
            m_attributes.remove(name);
        else
            m_attributes.put(name, value);
    }

    public String toXml()
    {
        StringBuilder sb = new StringBuilder(4096);
        // The declared UTF-8 must hold for whoever encodes this string.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<composite name=\"").append(escape(getName())).append('"');
        if (getDisplayName() != null)
            sb.append(" displayName=\"").append(escape(getDisplayName())).append('"');
        sb.append(">\n");
        for (Map.Entry<String, String> e : m_attributes.entrySet())
        {
            sb.append("  <attribute name=\"").append(escape(e.getKey())).append("\">")
                .append(escape(e.getValue())).append("</attribute>\n");
        }
        // Only member assets are written; this composite's own properties, implementation and
        // dependencies are not.
        for (AcdlAsset asset : m_assets.values())
            asset.toXml(sb, "  ");
        sb.append("</composite>\n");
        return sb.toString();
    }
}
