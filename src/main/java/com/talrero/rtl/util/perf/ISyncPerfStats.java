/*
 * Stats that also expose the entries behind them.
 */
package com.talrero.rtl.util.perf;

public interface ISyncPerfStats extends IPerfStats {
	public IPerfEntry[] getEntries();

}
