/*
 * Data that also exposes its entries, as an array or by ID.
 */
package com.talrero.rtl.util.perf;

public interface ISyncPerfData extends IPerfData {
	public IPerfEntry[] getPerfEntries();
	public IPerfEntry getPerfEntry(int id);

}
