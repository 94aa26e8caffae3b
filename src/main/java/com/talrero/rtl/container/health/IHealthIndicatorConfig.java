/*
 * Indicator configuration: an enabled flag plus free-form properties.
 */
package com.talrero.rtl.container.health;

import java.util.Map;

public interface IHealthIndicatorConfig {
	
	boolean isEnabled();
	
	Map<String, Object> getProperties();
	
}
