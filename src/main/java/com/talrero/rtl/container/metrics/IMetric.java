/*
 * Contract each attribute enum fulfils so the factory can name, describe and build statistics.
 */
package com.talrero.rtl.container.metrics;

interface IMetric {

	String generateDescription(String desc);

	PrometheusStatistic getMetric(String metricName, String value, String beanId);

	String getName();

}
