/*
 * Object holding a schema it can swap, plus a category string.
 */
package com.talrero.rtl.util.perf;

public interface IPerfSchemaHolder {
	public IPerfSchema getPerfSchema();
	public void changePerfSchema(IPerfSchema s);
	public String getCategory();
}
