/*
 * Aggregates one schema's actions as count, total, average, minimum and maximum time, with child
 * stats, parent schemas and owning analysis.
 */
package com.talrero.rtl.util.perf;

public interface IPerfStats {
	public int getTotalActions();
	public long getTotalTime();
	public double getAvgTime();
	public long getMinActionTime();
	public long getMaxActionTime();
	public IPerfSchema getPerfSchema();
	public IPerfAnalysis getPerfAnalysis();
	
	public Object[] getChildrenStats();
	public IPerfSchema[] getParentSchemas();
	
	public void clear();
}
