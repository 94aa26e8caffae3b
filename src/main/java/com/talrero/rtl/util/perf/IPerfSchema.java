/*
 * Describes one measured action by ID, category, name and source location, with a custom data
 * layout, an action callback and attached stats.
 */
package com.talrero.rtl.util.perf;

public interface IPerfSchema {
	public int getID();
	public int getCategoryID();
	public String getName();
	public String getClassName();
	public String getFileName();
	public int getLineNumber();
	public String getCustomDataLayout();
	public IPerfActionCallback getActionCallback();
	public IPerfStats getPerfStats();
	public void setPerfStats(IPerfStats perfStats);
}
