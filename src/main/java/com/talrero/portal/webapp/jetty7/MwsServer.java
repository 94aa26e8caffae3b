/*
 * Jetty server that adds a connector only when its port is configured, and adds HTTPS only when
 * the SSL store settings are complete. Construction calls checkSsl, which copies each
 * javax.net.ssl.* system property into its jetty.* counterpart unless that counterpart is already
 * set; sslEnabled ends up true only if all six end up set. addConnector reads that flag together
 * with the portal.http.port and portal.https.port system properties. handle copies a root-context
 * server attribute onto each request before normal handling.
 */
package com.talrero.portal.webapp.jetty7;

import com.talrero.caf.common.StringTools;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MwsServer extends Server {

	private Logger logger = LoggerFactory.getLogger(getClass());
	protected boolean sslEnabled;

	public MwsServer() {
		super();
		checkSsl();
	}

	public MwsServer(int port) {
		super(port);
		checkSsl();
	}

	protected void checkSsl() {
		// Starts true and is ANDed with each check; &= does not short-circuit, so every property
		// is still copied or logged after one is missing.
		sslEnabled = true;
		sslEnabled &= copyCheckProperty("javax.net.ssl.keyStore", "jetty.keyStore");
		sslEnabled &= copyCheckProperty("javax.net.ssl.trustStore", "jetty.trustStore");
		sslEnabled &= copyCheckProperty("javax.net.ssl.keyStoreType", "jetty.keyStoreType");
		sslEnabled &= copyCheckProperty("javax.net.ssl.trustStoreType", "jetty.trustStoreType");
		sslEnabled &= copyCheckProperty("javax.net.ssl.keyStorePassword", "jetty.keyStorePassword");
		sslEnabled &= copyCheckProperty("javax.net.ssl.trustStorePassword", "jetty.trustStorePassword");
	}

	/**
	 * An existing jetty.* value wins. For example, with jetty.keyStore unset and
	 * javax.net.ssl.keyStore=/x, it is copied and true is returned; if both are empty, it logs and
	 * returns false.
	 */
	protected boolean copyCheckProperty(String propertyFrom, String propertyTo) {
		if (StringTools.isEmpty(System.getProperty(propertyTo))) {
			String from = System.getProperty(propertyFrom);
			if (StringTools.isEmpty(from)) {
				logger.info(propertyFrom + " property not set");
				return false;
			} else {
				System.setProperty(propertyTo, from);
			}
		}
		return true;
	}

	@Override
	public void addConnector(Connector connector) {
		// Enable only properly configured connectors
		ConnectionFactory connFactory = connector.getDefaultConnectionFactory();
		// The connector type is judged by its default connection factory; connectors with other
		// factory types are always added.
		if (connFactory instanceof HttpConnectionFactory) {
			// Integer.getInteger returns the default 0 when the property is missing or not a
			// number, so an absent, zero or negative port drops the connector.
			if (Integer.getInteger("portal.http.port", 0) <= 0) {
				logger.info("MWS HTTP port is not set, Jetty plain HTTP connector will be disabled");
				return;
			}
		} else if (connFactory instanceof SslConnectionFactory) {
			if (Integer.getInteger("portal.https.port", 0) <= 0) {
				logger.info("MWS HTTPS port is not set, Jetty HTTPS connector will be disabled");
				return;
			}
			if (!sslEnabled) {
				logger.warn("SSL Keystore/Truststore configuration is not properly set, "
						+ "Jetty HTTPS Connector will be disabled. "
						+ "Please check javax.net.ssl.* properties in configuration/custom_wrapper.conf");
				return;
			}
		}
		super.addConnector(connector);
	}

	@Deprecated
	public void setContinuationSupport(boolean enabled) {
		// DO NOTHING
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// The request attribute is set only when the server attribute exists.
		Optional.ofNullable(getServer().getAttribute("com.zallador.mws.root.context"))
			.ifPresent(e -> request.setAttribute("com.zallador.mws.root.context", e));
		super.handle(target, baseRequest, request, response);
	}
}
