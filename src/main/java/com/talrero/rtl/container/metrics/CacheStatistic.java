/*
 * Turns cache MBean attributes into Prometheus statistics whose help text names the cache. Each
 * enum constant pairs an MBean attribute name with a description key. The factory builds one
 * CacheStatistic per constant, and the constructor fills that key's text with the bean id.
 */
package com.talrero.rtl.container.metrics;

import java.text.MessageFormat;

class CacheStatistic extends PrometheusStatistic {

	enum CacheBeanAttributes implements IMetric {
		CACHE_HITS("cacheHits", "prometheus.metrics.description.cache.statistic.cache.hits"), CACHE_MISSES(
				"cacheMisses", "prometheus.metrics.description.cache.statistic.cache.misses"), CACHE_SIZE(
						"cacheSize",
						"prometheus.metrics.description.cache.statistic.cashe.size"), MAX_SIZE("maxSize",
								"prometheus.metrics.description.cache.statistic.max.size");

		private String descriptionKey;
		private String name;

		CacheBeanAttributes(String name, String descriptionKey) {
			this.name = name;
			this.descriptionKey = descriptionKey;
		}

		@Override
		public String generateDescription(String desc) {
			// MessageFormat puts desc into the {0} slot, so bean id UserCache with the hits key
			// gives "The number of items found in the UserCache cache."
			return MessageFormat.format(PrometheusStatistic.getResourceMessage(this.descriptionKey), desc);
		}

		@Override
		public PrometheusStatistic getMetric(String metricName, String value, String beanId) {
			return new CacheStatistic(metricName, value, beanId, this);
		}

		@Override
		public String getName() {
			return name;
		}
	}

	CacheStatistic(String metricName, String value, String beanId, CacheBeanAttributes attribute) {
		super(metricName, value);
		this.setHelp(attribute.generateDescription(beanId));
	}

}
