/*
 * Maps connection pool MBean attributes to Prometheus statistics. Each constant holds the
 * attribute name read from the bean and a description key, and getMetric builds a
 * ConnectionPoolStatistic whose help is that key's text.
 */
package com.talrero.rtl.container.metrics;

class ConnectionPoolStatistic extends PrometheusStatistic {

	enum ConnectionPoolBeanAttributes implements IMetric {
		/**
		 * Each name is passed to getAttribute on the pool bean, so a name the bean does not expose
		 * gives a statistic with a null value.
		 */
		CHECKIN_CALLS("checkinCalls", "prometheus.metrics.description.connection.pool.statistic.checkinCalls"), CHECKOUT_CALLS(
				"checkoutCalls",
				"prometheus.metrics.description.connection.pool.statistic.checkoutCalls"), IDLE_SIZE("idleSize",
						"prometheus.metrics.description.connection.pool.statistic.idle.size"), MAX_SIZE("maxSize",
								"prometheus.metrics.description.connection.pool.statistic.max.size"), POOL_SIZE(
										"poolSize",
										"prometheus.metrics.description.connection.pool.statistic.pool.size");

		private String descriptionKey;
		private String name;

		ConnectionPoolBeanAttributes(String name, String descriptionKey) {
			this.name = name;
			this.descriptionKey = descriptionKey;
		}

		@Override
		public String generateDescription(String desc) {
			// Returns the key's text as it is, so the help carries no bean id, unlike the cache
			// statistics.
			return PrometheusStatistic.getResourceMessage(this.descriptionKey);
		}

		@Override
		public PrometheusStatistic getMetric(String metricName, String value, String beanId) {
			return new ConnectionPoolStatistic(metricName, value, beanId, this);
		}

		@Override
		public String getName() {
			return name;
		}

	}

	ConnectionPoolStatistic(String metricName, String value, String beanId,
			ConnectionPoolBeanAttributes attribute) {
		super(metricName, value);
		this.setHelp(attribute.generateDescription(beanId));
	}

}
