/*
 * Holds a saved search's ID, name, description and search state string as plain mutable fields,
 * plus an updateable flag that callers set and read. DboSavedSearchProvider builds it with the
 * four-argument constructor.
 */
package com.talrero.caf.faces.search.saved;

import java.io.Serializable;

/**
 * Default saved search.
 */
public class SavedSearch implements ISavedSearch, Serializable
{
    private static final long serialVersionUID = 1L;

    protected String m_id;
    protected String m_name;
    protected String m_description;
    protected String m_queryStateString;
    /**
     * Defaults to false; neither constructor sets it.
     */
    protected boolean m_updateable;

    /**
     * Leaves every field null and updateable false; the values are filled in through the setters.
     */
    public SavedSearch()
    {
    }

    /**
     * Does not touch updateable, which stays false until setUpdateable is called.
     */
    public SavedSearch(String id, String name, String description, String queryStateString)
    {
        m_id = id;
        m_name = name;
        m_description = description;
        m_queryStateString = queryStateString;
    }

    public String getID()
    {
        return m_id;
    }

    public void setID(String id)
    {
        m_id = id;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public String getQueryStateString()
    {
        return m_queryStateString;
    }

    public void setQueryStateString(String queryStateString)
    {
        m_queryStateString = queryStateString;
    }

    /**
     * Whether the current user may change the saved search.
     */
    public boolean isUpdateable()
    {
        return m_updateable;
    }

    public void setUpdateable(boolean updateable)
    {
        m_updateable = updateable;
    }
}
