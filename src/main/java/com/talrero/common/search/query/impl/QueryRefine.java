package com.talrero.common.search.query.impl;

import com.talrero.common.search.query.IQueryRefine;

/**
 * A search term restricting one field to a value.
 */
public class QueryRefine implements IQueryRefine {

	protected String fieldName = null;
	/**
	 * Fields are protected and not final, so subclasses may change them after construction.
	 */
	protected String value = null;

	public QueryRefine (String fieldName, String value) {
		this.fieldName = fieldName;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getValue() {
		return value;
	}

}
