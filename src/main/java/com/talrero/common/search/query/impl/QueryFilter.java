/*
 * Adds an operation string, stored as given, to the field name and value handled by QueryRefine.
 */
package com.talrero.common.search.query.impl;

import com.talrero.common.search.query.IQueryFilter;

public class QueryFilter
		extends QueryRefine
		implements IQueryFilter {
	
	protected String operation = null;
	
	public QueryFilter (String fieldName, String operation, String value) {
		super(fieldName, value);
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}

}
