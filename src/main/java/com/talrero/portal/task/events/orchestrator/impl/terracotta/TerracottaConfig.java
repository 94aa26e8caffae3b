package com.talrero.portal.task.events.orchestrator.impl.terracotta;

import com.talrero.portal.PortalException;
import com.talrero.portal.task.events.utils.ValidationUtil;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration holder class for Terracotta server settings.<br>
 * Not modifiable once created.
 */
public class TerracottaConfig {
	private static final Logger logger = LoggerFactory.getLogger(TerracottaConfig.class);

	public static final String KEY_TC_HOST = "terracotta.host";
	public static final String KEY_TC_PORT = "terracotta.port";
	public static final String KEY_TC_REJOIN = "terracotta.rejoin";

	/**
	 * Defaults used for any property that is missing.
	 */
	private String tcHost = "localhost";
	private int tcPort = 9510;
	private boolean tcRejoin = false;
	/**
	 * Not settable from properties; always 5 seconds, so getTimeoutMilliseconds returns 5000.
	 */
	private int tcTimeoutSeconds = 5;

	/**
	 * Default constructor, not-visible for public alternative.
	 */
	private TerracottaConfig() {
		// hide constructor for default
	}

	public TerracottaConfig(Properties configuration) {
		if (configuration != null) {
			this.tcHost = configuration.getProperty(KEY_TC_HOST, this.tcHost);
			// A non-numeric port throws NumberFormatException from the constructor.
			this.tcPort = Integer.parseInt(configuration.getProperty(KEY_TC_PORT, Integer.toString(this.tcPort)));
			this.tcRejoin = Boolean.parseBoolean(configuration.getProperty(KEY_TC_REJOIN, Boolean.toString(this.tcRejoin)));
		}
		// Compares only host and port against a default-built instance, so explicitly passing
		// localhost and 9510 also logs this warning.
		if (equals(new TerracottaConfig())) {
			logger.warn("No Terracotta connection configuration passed, using default " + getUrl());
		}
	}

	public String getHost() {
		return this.tcHost;
	}

	public int getPort() {
		return this.tcPort;
	}

	public boolean getRejoin() {
		return this.tcRejoin;
	}

	public int getTimeoutMilliseconds() {
		return this.tcTimeoutSeconds * 1000;
	}

	/**
	 * Return the server URL connection string to be used for use in configuration for TC integration installation.
	 *
	 * @return the URL in format as required by TC
	 */
	public String getUrl() {
		// Example: host "localhost" and port 9510 give "localhost:9510".
		StringBuilder result = new StringBuilder();
		result.append(this.tcHost);
		result.append(':');
		result.append(this.tcPort);
		return result.toString();
	}

	/**
	 * Rejoin is left out of both hashCode and equals, so configs differing only in rejoin compare
	 * equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.tcHost == null) ? 0 : this.tcHost.hashCode());
		result = prime * result + this.tcPort;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TerracottaConfig other = (TerracottaConfig) obj;
		if (this.tcHost == null) {
			if (other.tcHost != null) {
				return false;
			}
		}
		else if (!this.tcHost.equals(other.tcHost)) {
			return false;
		}
		if (this.tcPort != other.tcPort) {
			return false;
		}
		return true;
	}

	/**
	 * Validate the provided {@link Properties}.<br>
	 * The properties should contain terracotta.host and terracotta.port keys (any extra properties are ignored) and the
	 * values should be valid (using {@link com.talrero.portal.task.events.utils.ValidationUtil#validateHost(String)}
	 * and
	 * {@link com.talrero.portal.task.events.utils.ValidationUtil#validatePort(String)} respectively. If any of the
	 * values are invalid, an exception will be thrown.
	 *
	 * @param props
	 *            the Properties object to validate
	 * @throws PortalException
	 *             for any invalid values or if either of terracotta.host and/or terracotta.port keys are missing.
	 */
	public static void validateConfiguration(Properties props) throws PortalException {
		// Throws NullPointerException if props is null.
		ValidationUtil.validateHost(props.getProperty(KEY_TC_HOST));
		ValidationUtil.validatePort(props.getProperty(KEY_TC_PORT));
	}
}
