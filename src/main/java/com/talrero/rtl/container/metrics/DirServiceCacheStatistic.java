/*
 * Builds Prometheus statistics for the directory service caches. The two constants are name
 * prefixes, not full attribute names. The factory keeps every bean attribute whose name contains a
 * prefix and builds one statistic per such attribute. It passes the full attribute name as the
 * description argument.
 */
package com.talrero.rtl.container.metrics;

import java.util.HashMap;
import java.util.Map;

class DirServiceCacheStatistic extends PrometheusStatistic {

	enum DirServiceCacheBeanAttributes implements IMetric {
		/**
		 * dnCache matches dnCacheSize and dnCacheCapacity, and queryCache matches queryCacheSize
		 * and queryCacheCapacity.
		 */
		DN_CACHE("dnCache"), QUERY_CACHE("queryCache");

		// keyed by the full MBean attribute name, which is passed in as the description argument
		private static Map<String, String> DESCRIPTION_KEYS_MAP = new HashMap<>();
		static {
			DESCRIPTION_KEYS_MAP.put("queryCacheCapacity",
					"prometheus.metrics.description.dir.service.statistic.query.cache.capacity");
			DESCRIPTION_KEYS_MAP.put("queryCacheSize",
					"prometheus.metrics.description.dir.service.statistic.query.cache.size");
			DESCRIPTION_KEYS_MAP.put("dnCacheCapacity",
					"prometheus.metrics.description.dir.service.statistic.dn.cache.capacity");
			DESCRIPTION_KEYS_MAP.put("dnCacheSize",
					"prometheus.metrics.description.dir.service.statistic.dn.cache.size");
		}

		private String name;

		DirServiceCacheBeanAttributes(String name) {
			this.name = name;
		}

		@Override
		public String generateDescription(String desc) {
			// desc is the full attribute name here, so queryCacheSize selects the query cache size
			// description key.
			return PrometheusStatistic.getResourceMessage(DESCRIPTION_KEYS_MAP.get(desc));
		}

		@Override
		public PrometheusStatistic getMetric(String metricName, String value, String beanId) {
			return new DirServiceCacheStatistic(metricName, value, beanId, this);
		}

		@Override
		public String getName() {
			return this.name;
		}
	}

	DirServiceCacheStatistic(String metricName, String value, String beanId, DirServiceCacheBeanAttributes attribute) {
		super(metricName, value);
		this.setHelp(attribute.generateDescription(beanId));
	}

}
