package com.talrero.portal.service.task;

/**
 * Specifies the type of aggregation applied to an IQueryAggregationInfo instance.
 * 
 *
 */
public enum AggregationType {
	/**
	 * Indicates that the value should be averaged.
	 */
	AVG, 
	
	/**
	 * Indicates that the largest value should be used.
	 */
	MAX, 
	
	/**
	 * Indicates that the smallest value should be used.
	 */
	MIN, 
	
	/**
	 * Indicates that values should be added together.
	 */
	SUM,
}
