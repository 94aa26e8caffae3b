package com.talrero.rtl.container.metrics;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

abstract class PrometheusStatistic {

	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.talrero.rtl.container.metrics.PrometheusDescriptionsList");

	/**
	 * Method to get the prometheus description from the properties file based on the key 
	 * @param key Value of key in the property file 
	 * @return String containing the description
	 */
	protected static String getResourceMessage(String key) {
		// A missing key or any lookup failure yields an empty description rather than an
		// exception, so the HELP line is then printed with no text.
		String resourceMsg = "";
		try {
			resourceMsg = resourceBundle.getString(key);

		} catch (Exception e) {

		}
		return resourceMsg;
	}

	private static String METRICS_TYPE = "gauge";

	private String help;
	private String metricName;
	private String value;
	private String timestamp;
	private Map<String, String> labels = new HashMap<String, String>();

	/**
	 * Constructor
	 * @param metricName Name of the metric
	 * @param val Value of the metric
	 */
	PrometheusStatistic(String metricName, String val) {
		// Every metric gets the sag_mws_ prefix here, e.g. "averageTime" becomes
		// "sag_mws_averageTime" and is exported as "sag_mws_averagetime".
		this.metricName = String.format("sag_mws_%s", metricName);
		this.value = val;
		// Milliseconds since the epoch, taken once at construction, so the exported sample carries
		// the creation time and not the scrape time.
		timestamp = Long.toString(System.currentTimeMillis());
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();

		str.append("# HELP " + getStatName() + " " + getHelp());
		str.append(System.lineSeparator());
		str.append("# TYPE " + getStatName() + " " + METRICS_TYPE);
		str.append(System.lineSeparator());
		// The braces are written even when there are no labels, giving "name{} value timestamp".
		str.append(getStatName() + "{");
		// Label order follows the HashMap iteration order, so it is not the insertion order and
		// may vary between label sets.
		Set<String> keys = labels.keySet();
		String comma = "";
		for (String k : keys) {
			// Label values are written as given, with no escaping of quotes, backslashes or
			// newlines.
			str.append(comma + k + "=\"" + labels.get(k) + "\"");
			comma = ",";
		}
		str.append("} " + getValue() + " " + getTimestamp());
		str.append(System.lineSeparator());
		return str.toString();
	}

	/**
	 * Add the relevant labels required to be added in the metrics
	 */
	void addLabels(String key, String val) {
		this.labels.put(key, val);
	}

	/**
	 * Method to fetch all the labels of the metric
	 * @return The set of labels and their values
	 */
	Map<String, String> getAllLabels() {
		// This returns the live map, so changes made by callers show up in toString.
		return this.labels;
	}

	/**
	 * Return the help statement informing about the metric
	 */
	String getHelp() {
		return help;
	}

	/**
	 * Method to return the Name of the Metric 
	 * @return Name of the metric
	 */
	String getStatName() {
		// Names set through setStatName get no prefix, but they are still lowercased on output.
		return metricName.toLowerCase();
	}

	/**
	 * Method to return the timestamp the metric was recorded
	 * @return timestamp in string format
	 */
	String getTimestamp() {
		return timestamp;
	}

	/**
	 * Method to return the current value of the metric
	 * @return String containing the metric value
	 */
	String getValue() {
		return value;
	}

	/**
	 * Set the help statement informing about the metric
	 */
	void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Set the Name of the Metric 
	 * @param statName Name of the metric
	 */
	void setStatName(String statName) {
		this.metricName = statName;
	}

	/**
	 * Set the time stamp when the metric has been recorded
	 * @param timestamp current time stamp in string format
	 */
	void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Set value of the metric
	 * @param value current value of the metric in string format
	 */
	void setValue(String value) {
		this.value = value;
	}
}
