/*
 * Simple implementation of ITermDef that holds the four values given to its constructor.
 * BaseTermFactory writes getID as the element name and writes getDisplayName and getDescription as
 * attributes.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermFactory;

/**
 * Plain term definition: ID, display name, description and factory.
 */
public class BaseTermDef implements ITermDef
{
    protected String m_id;
    protected String m_displayName;
    protected String m_description;
    protected ITermFactory m_termFactory;

    /**
     * The description comes first and the ID second. This form leaves the display name null, so it
     * follows getID.
     */
    public BaseTermDef(String description, String id, ITermFactory termFactory)
    {
        this(description, id, null, termFactory);
    }

    public BaseTermDef(String description, String id, String displayName, ITermFactory termFactory)
    {
        m_description = description;
        m_id = id;
        m_displayName = displayName;
        m_termFactory = termFactory;
    }

    public String getID()
    {
        return m_id;
    }

    /**
     * With a null display name and ID "eq", both getDisplayName and toString return "eq".
     */
    public String getDisplayName()
    {
        // subclasses may override getID() only, so the display name follows it when not given
        return m_displayName != null ? m_displayName : getID();
    }

    public String getDescription()
    {
        return m_description;
    }

    public ITermFactory getTermFactory()
    {
        return m_termFactory;
    }

    @Override
    public String toString()
    {
        // Lists and logs of definitions print by ID.
        return getID();
    }
}
