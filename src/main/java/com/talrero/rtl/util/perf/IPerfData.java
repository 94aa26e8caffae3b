/*
 * Read-only view of one recording: machine name, start and end times, time frequency, categories,
 * schemas by ID and entry count.
 */
package com.talrero.rtl.util.perf;

public interface IPerfData {
	public String getMachineName();
	public long getStartTime();
	public long getEndTime();
	public long getTimeFrequency();
	public String[] getCategories();
	public String getCategoryName(int category);
	public IPerfSchema[] getPerfSchemas();
	public long getEntryCount();
	public IPerfSchema getPerfSchema(int id);
}
