package com.talrero.portal.service.task;

/**
 * Provides basic information about an aggregated field in a query. 
 * 
 */
public interface IQueryAggregationInfo {
	/**
	 * Returns the name of the field being aggregated over.
	 * @return The name of the field being aggregated over.
	 */
	public String getField();
	
	/**
	 * Returns the type of aggregation performed over the data represented by this query aggregation 
	 * information object.
	 * 
	 * @return The type of aggregation performed over the data represented by this query aggregation 
	 * information object.
	 */
	public AggregationType getAggregationType();		
}
