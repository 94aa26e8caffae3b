/*
 * Adds an operation string to a refine criterion's field name and value.
 */
package com.talrero.common.search.query;

public interface IQueryFilter extends IQueryRefine {
	public String getOperation();
}
