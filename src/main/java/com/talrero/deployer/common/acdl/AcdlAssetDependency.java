/*
 * Immutable value that pairs a referenced asset's ref string with the application namespace owning
 * it. Two dependencies are equal only when both parts match, so they can serve as set members or
 * map keys.
 */
package com.talrero.deployer.common.acdl;

/**
 * A reference from an asset to another asset, in the given application.
 */
public class AcdlAssetDependency
{
    private final String m_ref;
    private final AcdlConstants.SAGApplicationNs m_namespace;

    public AcdlAssetDependency(String ref, AcdlConstants.SAGApplicationNs namespace)
    {
        m_ref = ref;
        m_namespace = namespace;
    }

    public String getRef()
    {
        return m_ref;
    }

    public AcdlConstants.SAGApplicationNs getNamespace()
    {
        return m_namespace;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AcdlAssetDependency))
            return false;
        AcdlAssetDependency other = (AcdlAssetDependency)obj;
        // Enum constants are singletons, so == compares namespaces, and two null namespaces count
        // as equal.
        return m_ref.equals(other.m_ref) && m_namespace == other.m_namespace;
    }

    @Override
    public int hashCode()
    {
        // A null namespace adds 0, so such a dependency hashes to the ref's hash times 31.
        return m_ref.hashCode() * 31 + (m_namespace != null ? m_namespace.hashCode() : 0);
    }
}
