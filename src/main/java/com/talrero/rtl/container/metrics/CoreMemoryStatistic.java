/*
 * Maps the free and maximum memory attributes of the Core Memory bean to Prometheus statistics
 * with fixed help text.
 */
package com.talrero.rtl.container.metrics;

class CoreMemoryStatistic extends PrometheusStatistic {

	enum CoreMemoryBeanAttributes implements IMetric {
		/**
		 * The factory registers these constants under the key Memory, the Core bean's id, not
		 * under the service name.
		 */
		FREE_MEMORY("freeMemory", "prometheus.metrics.description.core.memory.statistic.free.memory"), MAX_MEMORY(
				"maxMemory", "prometheus.metrics.description.core.memory.statistic.max.memory");

		private String descriptionKey;
		private String name;

		CoreMemoryBeanAttributes(String name, String descriptionKey) {
			this.name = name;
			this.descriptionKey = descriptionKey;
		}

		@Override
		public String generateDescription(String desc) {
			// Returns the key's text unchanged, so beanId does not reach the help text.
			return PrometheusStatistic.getResourceMessage(this.descriptionKey);
		}

		@Override
		public PrometheusStatistic getMetric(String metricName, String value, String beanId) {
			return new CoreMemoryStatistic(metricName, value, beanId, this);
		}

		@Override
		public String getName() {
			return name;
		}
	}

	CoreMemoryStatistic(String metricName, String value, String beanId, CoreMemoryBeanAttributes attribute) {
		super(metricName, value);
		this.setHelp(attribute.generateDescription(beanId));
	}

}
