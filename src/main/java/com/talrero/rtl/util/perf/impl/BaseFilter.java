/*
 * Abstract base for stat filters: isValid runs the subclass test _isValid and passes a stat only
 * when that test holds and the include flag is set, so a filter built with include false rejects
 * every stat.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfFilterComparable;
import com.talrero.rtl.util.perf.IPerfStats;

public abstract class BaseFilter implements IPerfFilterComparable {
    protected boolean m_include;

    public BaseFilter(boolean include) {
        m_include = include;
    }

    public boolean isInclude () { return m_include; }
    public void setInclude (boolean include) { m_include = include; }

    public boolean isValid (IPerfStats stat) {
        boolean isValid = _isValid (stat);
        return isValid && m_include;
    }

    protected abstract boolean _isValid (IPerfStats stat);
}
