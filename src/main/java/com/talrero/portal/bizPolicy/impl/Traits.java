package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.bizPolicy.ITraits;

import java.io.Serializable;

/**
 * The trait bits of a context (see ITraits). The shared constants below are immutable; a context
 * stores a copy of them, and code that needs other bits works on a new Traits.
 */
public class Traits implements ITraits, Serializable
{
    private static final long serialVersionUID = -1838461903561820771L;

    /** Every trait except the access checks. */
    public static final Traits ACCESS_FREE_TRAITS = new Traits(ALL & ~ACCESS, true);
    public static final Traits ALL_TRAITS = new Traits(ALL, true);
    public static final Traits ALL_TRAITS_MINUS_EVENT = new Traits(ALL & ~EVENTS, true);
    public static final Traits NO_TRAITS = new Traits(NONE, true);
    /** Traits for work started from a workflow: no workflow is initiated again. */
    public static final Traits WORKFLOW_REENTRY_TRAITS = new Traits(ALL & ~WORKFLOW, true);

    /**
     * This field is not final because mutable copies change it; the shared constants are protected
     * only by m_immutable.
     */
    private int m_traits;
    private final boolean m_immutable;

    public Traits(int traits)
    {
        this(traits, false);
    }

    /**
     * Only this class and its subclasses can create immutable instances; the public constructor
     * always creates a mutable one.
     */
    protected Traits(int traits, boolean immutable)
    {
        m_traits = traits;
        m_immutable = immutable;
    }

    public boolean isImmutable()
    {
        return m_immutable;
    }

    public int getTraits()
    {
        return m_traits;
    }

    public void setTraits(int traits)
    {
        // The check runs before the write, so a shared constant throws IllegalStateException and
        // keeps its bits.
        checkMutable();
        m_traits = traits;
    }

    public boolean hasAccess()
    {
        return (m_traits & ACCESS) != 0;
    }

    public boolean hasWorkflow()
    {
        return (m_traits & WORKFLOW) != 0;
    }

    public boolean hasVersion()
    {
        return (m_traits & VERSION) != 0;
    }

    public boolean hasPolicy()
    {
        return (m_traits & POLICY) != 0;
    }

    public boolean hasAlias()
    {
        return (m_traits & ALIAS) != 0;
    }

    public boolean hasEvents()
    {
        return (m_traits & EVENTS) != 0;
    }

    /**
     * include sets the given bits and false clears them. For example, 0x3 with updateTraits(0x2,
     * false) becomes 0x1.
     */
    public void updateTraits(int traits, boolean include)
    {
        checkMutable();
        if (include)
            m_traits |= traits;
        else
            m_traits &= ~traits;
    }

    private void checkMutable()
    {
        if (m_immutable)
            throw new IllegalStateException("Shared traits cannot be changed; use a copy");
    }

    public boolean equals(Object o)
    {
        // Immutability is ignored here, so a mutable copy equals the constant with the same bits.
        // The comparison accepts any ITraits with the same int, and hashCode stays consistent by
        // returning that int.
        return (o instanceof ITraits) && ((ITraits)o).getTraits() == m_traits;
    }

    public int hashCode()
    {
        return m_traits;
    }

    public String toString()
    {
        return "Traits[0x" + Integer.toHexString(m_traits) + "]";
    }
}
