/*
 * Serves a JSON health report for the container, built from every health-indicator service that an
 * OSGi tracker sees. init creates the JSON mapper and opens the tracker, then loadConfig reads the
 * config file to set the enabled flag and to configure each indicator by name. doGet lets a caller
 * in only on an admin session, or on a local-address request carrying the admin cookie that
 * HealthCheckConfigProvider generated. It then polls each indicator and merges the results into
 * one overall status. The mapper, tracker and enabled flag are set once in init and only read per
 * request.
 */
package com.talrero.rtl.container.health;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;

@SuppressWarnings("serial")
public class HealthCheck<T extends IHealthIndicatorConfig> extends HttpServlet {
	/**
	 * Also used by HealthCheckConfigProvider as the property key under which it stores the
	 * encrypted cookie value.
	 */
	public static final String ADMIN_COOKIE_PARAM = "health_admin_cookie";
	/**
	 * Read with Boolean.parseBoolean, so only "true" (any case) turns on details; a missing
	 * parameter means false.
	 */
	public static final String DETAILS_PARAM = "details";
	private static final String CONFIG_FILE = "config:/healthCheck.json";
	private static Logger logger = LoggerFactory.getLogger(HealthCheck.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Opened in init and closed in destroy; doGet and loadConfig both enumerate its references.
	 */
	private ServiceTracker<IHealthIndicator<T>, IHealthIndicator<T>> adapterTracker;
	/**
	 * Set only by loadConfig, so it stays false when the config cannot be read.
	 */
	private boolean isEnabled;
	private ObjectMapper mapper;

	/**
	 * Both conditions must hold: the remote address is wildcard, loopback or bound to a local
	 * network interface (a SocketException counts as not local), and a cookie named
	 * ADMIN_COOKIE_PARAM equals the provider's generated value.
	 */
	private static boolean hasAdminCookie(HttpServletRequest request) throws UnknownHostException {
		boolean localIp = false;
		InetAddress addr = InetAddress.getByName(request.getRemoteAddr());

		if (addr.isAnyLocalAddress() || addr.isLoopbackAddress()) {
			localIp = true;
		} else {
			try {
				localIp = NetworkInterface.getByInetAddress(addr) != null;
			} catch (SocketException e) {
				localIp = false;
			}
		}

		@SuppressWarnings("unchecked")
		HealthCheckConfigProvider<IHealthIndicatorConfig> hccp = (HealthCheckConfigProvider<IHealthIndicatorConfig>) MWSServiceHelper
				.lookupOSGIService(IInitializable.class, String.format("(name=%s)", HealthCheckConfigProvider.class.getSimpleName()), 0);

		// A request with no cookies gives null from getCookies, which becomes an empty array so
		// anyMatch is simply false.
		return localIp && Stream.of(Optional.ofNullable(request.getCookies()).orElse(new Cookie[0]))
				.anyMatch(cookie -> cookie.getName().equals(ADMIN_COOKIE_PARAM) && cookie.getValue().equals(hccp.getAdminCookie()));
	}

	@Override
	public void destroy() {
		// The tracker is null if init failed before creating it.
		Optional.ofNullable(adapterTracker).ifPresent(ServiceTracker::close);
		super.destroy();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void init() throws ServletException {
		super.init();
		// The mapper and tracker must exist and the tracker must be open before loadConfig, which
		// uses both; any failure here is wrapped as a ServletException.
		try {
			mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			Bundle bundle = FrameworkUtil.getBundle(IHealthIndicator.class);
			// Has no customizer, so it tracks services registered under the IHealthIndicator class
			// name, seen through the context of the bundle that loaded that interface.
			adapterTracker = new ServiceTracker(bundle.getBundleContext(), IHealthIndicator.class, null);
			adapterTracker.open();
			loadConfig();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// A null portal context counts as not admin; thanks to ||, the cookie check runs only
			// when the session is not an admin session.
			boolean isAdmin = Optional.ofNullable(ContextFactory.acquireContext(request)).map(IPrincipalData::isAdminSession).orElse(false)
					|| hasAdminCookie(request);

			// A 404 rather than a 403 for non-container systems or non-admin callers.
			if (!PortalSystem.isContainer() || !isAdmin) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			if (!isEnabled || !PortalSystem.isReady()) {
				response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				return;
			}

			boolean showDetails = Boolean.parseBoolean(request.getParameter(DETAILS_PARAM));
			// Returns null when no indicator is tracked; then no body is written and the default
			// status is kept.
			ServiceReference<IHealthIndicator<T>>[] serviceReferences = adapterTracker.getServiceReferences();

			if (serviceReferences != null) {
				Map<String, Health> healthMap = new HashMap<String, Health>();

				for (ServiceReference<IHealthIndicator<T>> serviceReference : serviceReferences) {
					IHealthIndicator<T> service = adapterTracker.getService(serviceReference);

					if (service != null) {
						Health health = service.health();
						// Keyed by simple class name, so two indicators with the same simple name
						// leave only the last one polled.
						healthMap.put(service.getClass().getSimpleName(), health);
					}
				}

				response.setContentType("application/json");
				response.getWriter().println(acquireHealthStatus(showDetails, response, healthMap));
			}
		} catch (PortalException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * The overall result is OK only if every indicator's status code equals "OK"; an empty map
	 * therefore yields OK. Example: one indicator FAILED with detail "db" gives overall FAILED,
	 * HTTP 417, and with details on, "db": {"status":"FAILED","details":...}. Detail keys shared
	 * across indicators overwrite each other in the builder.
	 */
	@SuppressWarnings("unchecked")
	private String acquireHealthStatus(boolean showDetails, HttpServletResponse response, Map<String, Health> healthMap) {
		String json = "";
		Health.Builder builder = Health.unknown();
		boolean up = true;

		for (Map.Entry<String, Health> entry : healthMap.entrySet()) {
			Health health = entry.getValue();
			Status status = health.getStatus();
			up = up && status.getCode().equals(IHealthIndicator.HealthStatus.STATUS_OK.getKey());
			Map<String, Object> details = health.getDetails();

			for (String key : details.keySet()) {
				Object value = details.get(key);
				Map<String, Object> detailsMap = new HashMap<>();
				detailsMap.put("status", status.getCode());
				detailsMap.put("details", value);

				if (showDetails) {
					builder.withDetail(key, detailsMap);
				}
			}
		}

		if (up) {
			builder.status(new Status("OK", "MWS container fully operational."));
		} else {
			builder.status(new Status("FAILED", "Some container functionality is unavailable."));
			// Set before doGet writes the body, so the 417 status still applies.
			response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
		}

		try {
			// On a serialization error the message is logged and the empty string is returned, so
			// doGet prints a blank line.
			json = mapper.writeValueAsString(builder.build());
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

		return json;
	}

	/**
	 * The "indicators" object is keyed by each indicator's getName() and its subtree goes to
	 * configure. Only services tracked at this moment are configured.
	 */
	private void loadConfig() throws Exception {
		try (InputStream is = FileUtil.getInputStream(CONFIG_FILE)) {
			ServiceReference<IHealthIndicator<T>>[] serviceReferences = adapterTracker.getServiceReferences();
			JsonNode result = mapper.readTree(is);

			if (result != null) {
				isEnabled = Optional.ofNullable(result.get("enabled").asBoolean()).orElse(Boolean.FALSE);
			}

			if (serviceReferences != null && result != null) {
				JsonNode indicatorsNode = result.get("indicators");

				for (ServiceReference<IHealthIndicator<T>> serviceReference : serviceReferences) {
					IHealthIndicator<T> service = adapterTracker.getService(serviceReference);

					if (service != null) {
						JsonNode indicator = indicatorsNode.get(service.getName());

						if (indicator != null) {
							service.configure(indicator);
						}
					}
				}
			}
		} catch (Exception e) {
			// An InitializationException, such as one from configure, propagates unchanged; any
			// other error is logged and replaced by one with a localized message.
			if (e instanceof InitializationException) {
				throw e;
			}

			logger.error(e.getMessage());
			Thread currThread = Thread.currentThread();
			ClassLoader old = currThread.getContextClassLoader();

			try {
				// The localized message is looked up with this class's loader as the context
				// loader; finally restores the caller's loader even though the throw always
				// happens.
				currThread.setContextClassLoader(getClass().getClassLoader());
				throw new InitializationException(
						new Exception(ContextUtils.localizeMessage(null, "com.talrero.portal.resources.HealthCheckResources", "POP.024.0002", null, true)));
			} finally {
				currThread.setContextClassLoader(old);
			}
		}
	}

}
