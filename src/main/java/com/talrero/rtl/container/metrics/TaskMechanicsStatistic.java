package com.talrero.rtl.container.metrics;

/**
 * A gauge for one task-mechanics MBean attribute, whose help text comes from the descriptions
 * bundle.
 */
class TaskMechanicsStatistic extends PrometheusStatistic {

	enum TaskMechanicsBeanAttributes implements IMetric {

		AVERAGE_TIME("averageTime", "prometheus.metrics.description.task.mechanics.statistic.average.time"),
		PEAK_TIME("peakTime", "prometheus.metrics.description.task.mechanics.statistic.peak.time"),
		TOTAL_TIME("totalTime", "prometheus.metrics.description.task.mechanics.statistic.total.time");

		private String name;
		private String descriptionKey;

		/**
		 * Constructor
		 * @param name Metric name 
		 * @param descriptionKey Key to search the description of the metrics in the PrometheusDescriptionsList.properties file
		 */
		TaskMechanicsBeanAttributes(String name, String descriptionKey) {
			this.name = name;
			this.descriptionKey = descriptionKey;
		}

		@Override
		public String generateDescription(String desc) {
			return getResourceMessage(descriptionKey);
		}

		@Override
		public PrometheusStatistic getMetric(String metricName, String value, String beanId) {
			return new TaskMechanicsStatistic(metricName, value, beanId, this);
		}

		@Override
		public String getName() {
			return name;
		}

	};

	/**
	 * Constructor
	 * @param metricName Metric name 
	 * @param value Value of the metric 
	 * @param beanId Bean Id of the Task Mechanism
	 * @param attribute MBean attribute for which the metrics will be generated 
	 */
	TaskMechanicsStatistic(String metricName, String value, String beanId, TaskMechanicsBeanAttributes attribute) {
		super(metricName, value);
		setHelp(attribute.generateDescription(beanId));
	}

}
