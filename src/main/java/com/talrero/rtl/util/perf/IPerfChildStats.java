/*
 * Call count and total duration for one schema, raised through the incr methods.
 */
package com.talrero.rtl.util.perf;

public interface IPerfChildStats {
	public IPerfSchema getPerfSchema();
	public int getCalled();
	public void incrCalled();
	public long getTotal();
	public void incrTotal(long dur);
}
