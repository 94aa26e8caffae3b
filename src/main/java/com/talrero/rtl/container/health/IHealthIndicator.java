/*
 * Contract for pluggable health checks: HealthCheck passes each one its JSON subtree via
 * configure, keyed by getName, then polls health(). HealthCheck compares a status code only with
 * STATUS_OK's key.
 */
package com.talrero.rtl.container.health;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.boot.actuate.health.Health;

public interface IHealthIndicator<T extends IHealthIndicatorConfig> {
	/**
	 * HealthCheckConfigProvider stores the health endpoint URL under this property key.
	 */
	public static final String HEALTHCHECK_KEY = "healthcheck.url";

	public enum HealthStatus {
		STATUS_DISABLED("DISABLED"), STATUS_FAILED("FAILED"), STATUS_NOT_CONFIGURED("NOT_CONFIGURED"), STATUS_OK("OK");

		private String key;

		HealthStatus(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

	};

	void configure(JsonNode config) throws Exception;

	T getConfiguration();

	/**
	 * Used as the lookup key in the config's "indicators" object.
	 */
	default String getName() {
		return getClass().getSimpleName();
	}

	Health health();

}
