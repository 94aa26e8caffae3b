/*
 * Holds one chart data point for JAXB XML binding: a task type name and ID, an x-axis label and an
 * integer y-axis value.
 */
package com.talrero.portal.service.socialbpm.chart;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ChartData {

	private String taskTypeName;

	private String xAxisValue;
	
	private int yAxisValue;

	private String taskTypeID;

	/**
	 * JAXB uses this no-argument constructor to create instances when unmarshalling.
	 */
	public ChartData() {

	}

	/**
	 * Leaves taskTypeID null until setTaskTypeID is called. The Integer yAxisValue is unboxed into
	 * the int field, so passing null throws NullPointerException.
	 */
	public ChartData(final String taskTypeName, final String xAxisValue,
			final Integer yAxisValue) {
		super();
		this.taskTypeName = taskTypeName;
		this.xAxisValue = xAxisValue;
		this.yAxisValue = yAxisValue;
	}

	public String getTaskTypeName() {
		return taskTypeName;
	}

	public void setTaskTypeName(String taskTypeName) {
		this.taskTypeName = taskTypeName;
	}

	public String getxAxisValue() {
		return xAxisValue;
	}

	public void setxAxisValue(String xAxisValue) {
		this.xAxisValue = xAxisValue;
	}

	public int getyAxisValue() {
		return yAxisValue;
	}

	public void setyAxisValue(int yAxisValue) {
		this.yAxisValue = yAxisValue;
	}

	public String getTaskTypeID() {
		return taskTypeID;
	}

	public void setTaskTypeID(String taskTypeID) {
		this.taskTypeID = taskTypeID;
	}
}
