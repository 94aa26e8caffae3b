/*
 * Shared string constants for task search queries: comparison and membership operators, null and
 * empty tests, clause joiners and sort directions. Several converters rewrite operators by
 * comparing against these exact values.
 */
package com.talrero.portal.service.task;

public interface ITaskSearchQuery extends ITaskConstants {

	public final static String OPERATOR_EQUALS = "=";
	public final static String OPERATOR_NOT_EQUALS = "<>";
	public final static String OPERATOR_LESS = "<";
	public final static String OPERATOR_MORE = ">";

	public final static String OPERATOR_EQUALS_OR_MORE = ">=";
	public final static String OPERATOR_EQUALS_OR_LESS = "<=";
	public final static String OPERATOR_IN = "in";
	public final static String OPERATOR_NOT_IN = "not in";
	public final static String OPERATOR_BETWEEN = "between";
	public final static String OPERATOR_LIKE = "like";
	public final static String OPERATOR_NOT_LIKE = "not like";
	public final static String OPERATOR_CONTAINS = "contains";
	public final static String OPERATOR_IS_NULL = "is null";
	public final static String OPERATOR_IS_NOT_NULL = "is not null";
	public static final String OPERATOR_IS_EMPTY = "is empty";
	public static final String OPERATOR_IS_NOT_EMPTY = "is not empty";

	/**
	 * Unlike the comparison operators, these two joiners carry a leading and a trailing space.
	 */
	public final static String OPERATOR_AND = " AND ";
	public final static String OPERATOR_OR = " OR ";

	public final static String SORT_ORDER_ASCENDING = "asc";
	public final static String SORT_ORDER_DESCENDING = "desc";
}
