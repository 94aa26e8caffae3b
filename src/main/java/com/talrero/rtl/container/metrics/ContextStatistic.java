/*
 * Maps context action timings (average, peak and total time, and the action count) to Prometheus
 * statistics. Each statistic gets the fixed help text of its description key.
 */
package com.talrero.rtl.container.metrics;

class ContextStatistic extends PrometheusStatistic {

	enum ContextBeanAttributes implements IMetric {

		/**
		 * All four constants are read from every bean matching the Context query with
		 * id1=Initialize, in declaration order.
		 */
		AVERAGE_TIME("averageTime", "prometheus.metrics.description.context.statistic.average.time"), NUM_ACTIONS(
				"numActions", "prometheus.metrics.description.context.statistic.num.actions"), PEAK_TIME("peakTime",
						"prometheus.metrics.description.context.statistic.peak.time"), TOTAL_TIME("totalTime",
								"prometheus.metrics.description.context.statistic.total.time");

		private String descriptionKey;
		private String name;

		ContextBeanAttributes(String name, String descriptionKey) {
			this.name = name;
			this.descriptionKey = descriptionKey;
		}

		@Override
		public String generateDescription(String desc) {
			// The help text is the same for every Context bean, whatever beanId is passed.
			return PrometheusStatistic.getResourceMessage(this.descriptionKey);
		}

		@Override
		public PrometheusStatistic getMetric(String metricName, String value, String beanId) {
			return new ContextStatistic(metricName, value, beanId, this);
		}

		@Override
		public String getName() {
			return name;
		}
	}

	ContextStatistic(String metricName, String value, String beanId, ContextBeanAttributes attribute) {
		super(metricName, value);
		this.setHelp(attribute.generateDescription(beanId));
	}

}
