package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfFilterComparable;
import com.talrero.rtl.util.perf.IPerfStats;

/**
 * Filter all Schemas that have zero actions.
 */
public class NullActionFilter implements IPerfFilterComparable {
    public NullActionFilter() {}

    /**
     * Keeps only stats with at least one recorded action; there is no include or exclude switch.
     */
    public boolean isValid (IPerfStats stat) { return stat.getTotalActions() > 0; }
}
