/*
 * Serves a scrape endpoint that writes platform MBean statistics as Prometheus text. A GET checks
 * readiness, container mode and an admin session. It then queries each service pattern and turns
 * matching beans into statistics through PrometheusMetricFactory. Each statistic gets the host and
 * port set in init as labels, and all are written as one body. Thread-local context and request
 * are removed in a finally block.
 */
package com.talrero.rtl.container.metrics;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.rtl.util.ThreadUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrometheousMetrics extends HttpServlet {
	private static final String CONTENT_TYPE = "text/plain; version=0.0.4";
	private static final Logger logger = LoggerFactory.getLogger(PrometheousMetrics.class);
	private static final long serialVersionUID = -1712139026585045159L;
	/**
	 * Each entry becomes the service part of an ObjectName pattern. The output groups beans in
	 * this array order, so beans matching the Cache entry come first.
	 */
	private static String SERVICES_TO_QUERY[] = { "Cache,id=*Cache", "ConnectionPool", "Core,id=Sessions",
			"Core,id=Memory", "DirServiceCache", "Task,id1=TaskMechanics.*", "Context,id1=Initialize" };
	private String host;
	private String port;

	/**
	 * Stores the context and request in thread-local storage before the check; doGet's finally
	 * block removes both. A null context counts as not admin.
	 */
	private static boolean canAcquireAdminContext(HttpServletRequest req) throws PortalException {
		IContext context = ContextFactory.acquireContext(req);
		ThreadUtil.putTLS("portal.contextFactory.currentContext", context);
		ThreadUtil.putTLS("porta.servlet.currentRequest", req);
		return Optional.ofNullable(context).map(IPrincipalData::isAdminSession).orElse(false);
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		IServer server = PortalSystem.getComponentProvider(IClusterProvider.class, "cluster")
				.getServer();
		// Falls back to the HTTPS host when no HTTP host is set. It also falls back to the HTTPS
		// port when the HTTP port is zero or less, so HTTP 0 and HTTPS 8443 give "8443".
		this.host = Optional.ofNullable(server.getHttpHost()).orElse(server.getHttpsHost());
		this.port = server.getHttpPort() > 0 ? Integer.toString(server.getHttpPort())
				: Integer.toString(server.getHttpsPort());
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		try {
			// A node that is not ready answers 503 and a non-container node answers 404, both
			// before the session is checked; a non-admin caller gets 403.
			if (!PortalSystem.isReady()) {
				resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			} else if (!PortalSystem.isContainer()) {
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			} else if (canAcquireAdminContext(req)) {
				List<PrometheusStatistic> prometheusStats = getMBeans().stream()
						.map(PrometheusMetricFactory::getPrometheusMetricsForBean).flatMap(Collection::stream)
						.collect(Collectors.toList());
				StringBuilder result = new StringBuilder();
				prometheusStats.forEach((m) -> {
					m.addLabels("host", this.host);
					m.addLabels("port", this.port);
					result.append(m);
				});
				resp.setCharacterEncoding(StandardCharsets.UTF_8.toString());
				resp.setContentType("text/plain; version=0.0.4");
				// trim strips surrounding whitespace from the joined text before println adds a
				// single line end.
				resp.getWriter().println(result.toString().trim());
			} else {
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
		} catch (PortalException e) {
			throw new ServletException(e);
		} finally {
			// Runs on every path, including early status codes and exceptions, so no context or
			// request stays on the thread for a later request.
			ThreadUtil.removeThreadLocalStorage("porta.servlet.currentRequest");
			ThreadUtil.removeThreadLocalStorage("portal.contextFactory.currentContext");
		}
	}

	private List<ObjectInstance> getMBeans() {
		return Arrays.asList(SERVICES_TO_QUERY).stream().map(this::queryMBeansWithExpression).flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	private List<ObjectInstance> queryMBeansWithExpression(String expression) {

		try {
			// "Cache,id=*Cache" becomes the pattern *:service=Cache,id=*Cache,*, which matches any
			// domain and any extra keys; the null query adds no further filter.
			return (ManagementFactory.getPlatformMBeanServer()
					.queryMBeans(new ObjectName(String.format("*:service=%s,*", expression)), null).stream()
					.collect(Collectors.toList()));
		} catch (MalformedObjectNameException e) {
			logger.error("Unable to fetch JMX beans", e);
		}
		return null;
	}
}
