/*
 * Takes data, predicate filters and sort keys given as int field and direction codes, then yields
 * an iterator of IPerfStats over a supplied array.
 */
package com.talrero.rtl.util.perf;

import java.util.Iterator;

public interface IPerfFilter {
	/**
	 * Field codes, numbered 0 to 4, matching the stats columns.
	 */
	static public final int CATEGORY = 0;
	static public final int NAME = 1;
	static public final int NUM_ACTIONS = 2;
	static public final int TOTAL_TIME = 3;
	static public final int AVG_TIME = 4;
	
	/**
	 * Direction codes, where descending is 0 and ascending is 1.
	 */
	static public final int DESCENDING = 0;
	static public final int ASCENDING = 1;
	
	public void setData(IPerfData data);
	public void reset();
	public void addFilter(IPerfFilterComparable filter);
	public void addSort(int field, int direction);
	public Iterator<IPerfStats> iterator(Object[] stats);
}
