/*
 * Stand-in for electric.util.Context of the legacy SOAP library (electric.*), which no public
 * registry serves: named properties of one call, shared by the interceptors of its request and
 * response.
 */
package electric.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Context {
	private final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();

	/**
	 * A null value removes the property.
	 */
	public void setProperty(String name, Object value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public String getStringProperty(String name) {
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}
}
