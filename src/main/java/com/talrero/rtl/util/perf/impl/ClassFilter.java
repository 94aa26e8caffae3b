/*
 * Filters perf stats by the class name stored in each stat's schema, passing names that begin with
 * the filter string; a trailing "*" is noted as a wildcard flag and stripped when the filter is
 * built.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfStats;

public class ClassFilter  extends BaseFilter {
    public static final String WILDCARD = "*";
    protected String m_classFilter;
    protected boolean m_isWildcard;

    public ClassFilter(boolean include, String classFilter) {
        super (include);
        m_classFilter = classFilter;
        // Given "util.*", m_isWildcard becomes true and m_classFilter becomes "util.", and that
        // text is then used as the prefix in _isValid.
        m_isWildcard = m_classFilter.endsWith(WILDCARD);
        if (m_isWildcard) {
            m_classFilter = m_classFilter.substring(0, m_classFilter.length() - 1);
        }
    }

    public String getClassFilter() {
        return m_classFilter;
    }

    public void setClassFilter(String classFilter) {
        m_classFilter = classFilter;
    }

    public boolean isWildcard() {
        return m_isWildcard;
    }

    public void setWildcard(boolean wildcard) {
        m_isWildcard = wildcard;
    }

    protected boolean _isValid (IPerfStats stat) {
        String className = (stat.getPerfSchema().getClassName());
        return className.startsWith(m_classFilter);
    }

}
