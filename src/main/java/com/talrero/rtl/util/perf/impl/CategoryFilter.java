/*
 * Filters perf stats by category: the category ID in the stat's schema is turned into a name
 * through the analysis data, and the stat passes when that name ends with the filter string.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfStats;

public class CategoryFilter extends BaseFilter {
    public static final String WILDCARD = "*";
    protected String m_categoryFilter;

    public CategoryFilter(boolean include, String categoryFilter) {
        super (include);
        m_categoryFilter = categoryFilter;
    }

    public String getCategoryFilter() {
        return m_categoryFilter;
    }

    public void setCategoryFilter(String categoryFilter) {
        m_categoryFilter = categoryFilter;
    }

    protected boolean _isValid (IPerfStats stat) {
        String categoryName = stat.getPerfAnalysis().getData().getCategoryName(stat.getPerfSchema().getCategoryID());
        // This is a suffix match, so filter "Db" matches category "SqlDb", and an empty filter
        // string matches every name.
        return categoryName.endsWith(m_categoryFilter);
    }
}
