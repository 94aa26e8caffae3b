/*
 * Models one deployable asset and writes it as descriptor XML. Properties are kept by name in
 * insertion order, so applying a name again replaces its value but keeps its place; dependencies
 * form a list without duplicates by equals. merge folds a second description of the asset into
 * this one, and toXml writes the combined state.
 */
package com.talrero.deployer.common.acdl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A deployable asset: its ID (name), display name, implementation, properties (a property marked
 * secure, such as a password, is configured at deployment time and its value is not written) and
 * dependencies.
 */
public class AcdlAsset
{
    /**
     * A named, possibly multi-valued, property.
     */
    public static class Property
    {
        private final String m_name;
        private final boolean m_secure;
        /**
         * Copied on construction and in getValues, so callers cannot change a stored property's
         * values; a null array becomes an empty one.
         */
        private final String[] m_values;

        public Property(String name, boolean secure, String[] values)
        {
            m_name = name;
            m_secure = secure;
            m_values = values != null ? values.clone() : new String[0];
        }

        public String getName()
        {
            return m_name;
        }

        public boolean isSecure()
        {
            return m_secure;
        }

        public String[] getValues()
        {
            return m_values.clone();
        }
    }

    private final String m_name;
    private final String m_displayName;
    private final boolean m_composite;
    /**
     * Null means no implementation element is written.
     */
    private AcdlAssetImplementation m_implementation;
    private final Map<String, Property> m_properties = new LinkedHashMap<String, Property>();
    private final List<AcdlAssetDependency> m_dependencies = new ArrayList<AcdlAssetDependency>();

    public AcdlAsset(String name, String displayName, boolean composite)
    {
        m_name = name;
        m_displayName = displayName;
        m_composite = composite;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public boolean isComposite()
    {
        return m_composite;
    }

    public AcdlAssetImplementation getImplementation()
    {
        return m_implementation;
    }

    public void setImplementation(AcdlAssetImplementation implementation)
    {
        m_implementation = implementation;
    }

    public void applyProperty(String name, String[] values)
    {
        applyProperty(name, false, values);
    }

    public void applyProperty(String name, Boolean secure, String[] values)
    {
        // A null Boolean counts as not secure.
        applyProperty(name, secure != null && secure.booleanValue(), values);
    }

    /**
     * Sets the property, replacing an earlier one of the same name.
     */
    public void applyProperty(String name, boolean secure, String[] values)
    {
        m_properties.put(name, new Property(name, secure, values));
    }

    public List<Property> getProperties()
    {
        // Returns a snapshot in insertion order; properties applied later do not show up in it.
        return Collections.unmodifiableList(new ArrayList<Property>(m_properties.values()));
    }

    /**
     * Adds the dependency unless the asset already has it.
     */
    public void applyDependency(AcdlAssetDependency dependency)
    {
        // Duplicates are found with AcdlAssetDependency.equals; a null dependency is ignored.
        if (dependency != null && !m_dependencies.contains(dependency))
            m_dependencies.add(dependency);
    }

    public List<AcdlAssetDependency> getDependencies()
    {
        // A read-only view of the live list, so dependencies added later do show up through it.
        return Collections.unmodifiableList(m_dependencies);
    }

    /**
     * Takes over the properties and dependencies of another description of the same asset.
     */
    public void merge(AcdlAsset other)
    {
        // The other asset's implementation wins only when it has one; its null never clears the
        // implementation already here.
        if (other.m_implementation != null)
            m_implementation = other.m_implementation;
        // Same-named properties are replaced but keep their position here; names new to this asset
        // are appended in the other asset's order.
        m_properties.putAll(other.m_properties);
        // Goes through applyDependency, so dependencies already present are not added twice.
        for (AcdlAssetDependency dep : other.m_dependencies)
            applyDependency(dep);
    }

    /**
     * Appends the descriptor XML of the asset.
     */
    public void toXml(StringBuilder sb, String indent)
    {
        // The name attribute is always written; escape turns a null name into an empty string.
        sb.append(indent).append("<asset name=\"").append(escape(m_name)).append('"');
        if (m_displayName != null)
            sb.append(" displayName=\"").append(escape(m_displayName)).append('"');
        sb.append(">\n");
        if (m_implementation != null)
            sb.append(indent).append("  <implementation type=\"").append(escape(m_implementation.getType())).append("\"/>\n");
        for (Property p : m_properties.values())
        {
            sb.append(indent).append("  <property name=\"").append(escape(p.getName())).append('"');
            // A secure property is written as an empty element with secure="true" and none of its
            // values.
            if (p.isSecure())
            {
                sb.append(" secure=\"true\"/>\n");
                continue;
            }
            // Values are written inline: name "p" with values {"a", "b"} gives <property
            // name="p"><value>a</value><value>b</value></property>, and no values give an empty
            // property element.
            sb.append(">");
            for (String v : p.getValues())
                sb.append("<value>").append(escape(v)).append("</value>");
            sb.append("</property>\n");
        }
        for (AcdlAssetDependency d : m_dependencies)
        {
            sb.append(indent).append("  <dependency ref=\"").append(escape(d.getRef())).append('"');
            // The namespace attribute is written only when the dependency has a namespace.
            if (d.getNamespace() != null)
                sb.append(" namespace=\"").append(escape(d.getNamespace().getNamespace())).append('"');
            sb.append("/>\n");
        }
        sb.append(indent).append("</asset>\n");
    }

    static String escape(String s)
    {
        if (s == null)
            return "";
        // '&' is replaced first so the entities added after it are not escaped again: "<" becomes
        // "&lt;", not "&amp;lt;". Single quotes stay as they are, which is enough inside the
        // double-quoted attributes written above.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
