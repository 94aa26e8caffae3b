/*
 * Stats that also record parent IDs, call durations and per-schema child stats.
 */
package com.talrero.rtl.util.perf;

public interface IOOBPerfStats extends IPerfStats {
	public IPerfChildStats getChildStat(IPerfSchema schema);
	public void addParent(int parent);
	public void addCall(long dur);
}
