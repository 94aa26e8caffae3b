/*
 * Pairs a field name with a value used to refine a search query.
 */
package com.talrero.common.search.query;

public interface IQueryRefine {
	public String getFieldName();
	public String getValue();
}
