package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.search.query.IDynamicSearchQueryTerm;

import java.io.Serializable;

/**
 * One term of a task search: a task field (e.g. "status", "taskData.customer") and the value it
 * is searched for.
 */
public class DynamicSearchQueryTerm implements IDynamicSearchQueryTerm, Serializable {

	private static final long serialVersionUID = -7453170931740960915L;

	private String fieldName;
	private Object fieldValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(Object fieldValue) {
		this.fieldValue = fieldValue;
	}
}
