/*
 * Predicate telling whether one stats object passes a filter.
 */
package com.talrero.rtl.util.perf;

public interface IPerfFilterComparable {
	public boolean isValid(IPerfStats stats);

}
