/*
 * One recorded action with its thread, entry ID, schema ID and parent schema ID, start and end
 * times, completion flag and serializable user data.
 */
package com.talrero.rtl.util.perf;

import java.io.Serializable;

public interface IPerfEntry {
	public static final int NULL_PARENT_ID = -1;
	
	public boolean isValid();
	public void setComplete(boolean complete);
	public String getThreadID();
	public int getEntryID();
	public int getSchemaID();
	public int getParentSchemaID();
	public long getStart();
	public long getEnd();
	public Serializable getUserData();
}
