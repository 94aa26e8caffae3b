package com.talrero.caf.faces.search.query;

/**
 * What a search state string keeps: the refine fields are kept only for a refined search.
 */
public class SearchStateOptions
{
    /**
     * False by default, so state strings leave out refine fields unless asked.
     */
    private boolean m_refinedSearch = false;

    public boolean isRefinedSearch()
    {
        return m_refinedSearch;
    }

    public void setRefinedSearch(boolean refinedSearch)
    {
        m_refinedSearch = refinedSearch;
    }
}
