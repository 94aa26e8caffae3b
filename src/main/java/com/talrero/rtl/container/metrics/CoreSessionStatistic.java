/*
 * Maps the active user and total session counts of the Core Sessions bean to Prometheus statistics
 * with fixed help text.
 */
package com.talrero.rtl.container.metrics;

class CoreSessionStatistic extends PrometheusStatistic {

	enum CoreSessionBeanAttributes implements IMetric {
		/**
		 * Registered under Sessions, the Core bean's id, because every Core bean shares the
		 * service name Core.
		 */
		ACTIVE_USERS("activeUsers", "prometheus.metrics.description.core.session.statistic.active.users"), TOTAL_SESSIONS(
				"totalSessions", "prometheus.metrics.description.core.session.statistic.total.sessions");

		private String descriptionKey;
		private String name;

		CoreSessionBeanAttributes(String name, String descriptionKey) {
			this.name = name;
			this.descriptionKey = descriptionKey;
		}

		@Override
		public String generateDescription(String desc) {
			// The texts say activeUsers excludes system sessions, while totalSessions includes
			// them.
			return PrometheusStatistic.getResourceMessage(this.descriptionKey);
		}

		@Override
		public PrometheusStatistic getMetric(String metricName, String value, String beanId) {
			return new CoreSessionStatistic(metricName, value, beanId, this);
		}

		@Override
		public String getName() {
			return name;
		}
	}

	CoreSessionStatistic(String metricName, String value, String beanId, CoreSessionBeanAttributes attribute) {
		super(metricName, value);
		this.setHelp(attribute.generateDescription(beanId));
	}

}
