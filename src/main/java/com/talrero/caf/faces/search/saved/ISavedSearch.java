package com.talrero.caf.faces.search.saved;

/**
 * A named search kept for later: its ID, name, description and search state string.
 */
public interface ISavedSearch
{
    public String getID();

    public String getName();

    public String getDescription();

    public String getQueryStateString();

    /**
     * The only setter, so a search's state can be replaced before it is stored again.
     */
    public void setQueryStateString(String queryStateString);
}
