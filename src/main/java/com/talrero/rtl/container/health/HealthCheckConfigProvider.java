/*
 * Immediate OSGi component, registered as IInitializable under the name HealthCheck uses to find
 * it. On activation it builds a loopback URL for the health endpoint with details off, generates a
 * random admin cookie, and stores the URL and the encrypted cookie in the container config
 * properties before persisting them. The plain cookie stays in memory for HealthCheck's cookie
 * comparison.
 */
package com.talrero.rtl.container.health;

import com.talrero.caf.common.CipherUtil;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.container.ContainerMetaInfo;

import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IInitializable.class, property = { "name:String=HealthCheckConfigProvider", "service.ranking:Integer=1" }, immediate = true)
public class HealthCheckConfigProvider<T extends IHealthIndicatorConfig> implements IInitializable {
	private static Logger logger = LoggerFactory.getLogger(HealthCheckConfigProvider.class);
	private String adminCookie;

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			IServer server = PortalSystem.getComponentProvider(IClusterProvider.class).getServer();
			String protocol = "http";
			int port = server.getHttpPort();

			if (port <= 0) {
				protocol = "https";
				port = server.getHttpsPort();
			}

			URL hcUrl = new URL(protocol, InetAddress.getLoopbackAddress().getHostName(), port, String.format("/health?%s=%s", HealthCheck.DETAILS_PARAM, Boolean.toString(false)));
			// A new value is generated on every init, so a value persisted by an earlier run no
			// longer matches.
			adminCookie = UUID.randomUUID().toString();
			ContainerMetaInfo cmi = PortalSystem.getContainerConfig();
			Properties props = cmi.getProps();
			props.setProperty(IHealthIndicator.HEALTHCHECK_KEY, hcUrl.toString());
			props.setProperty(HealthCheck.ADMIN_COOKIE_PARAM, CipherUtil.encrypt(adminCookie));
			cmi.persist();
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Any failure, including from persist, is logged and stops initialization.
			throw new InitializationException(e);
		}
	}

	@Override
	public void shutdown() {
	}

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		if (logger.isInfoEnabled()) {
			logger.info("Activating service");
		}

		// The phase name "services" is passed through to init, which ignores both arguments.
		init(new OsgiServiceComponentData(config, this), "services");
	}

	@Reference
	protected void bindClusterProvider(IClusterProvider clusterProvider) {
		if (logger.isTraceEnabled()) {
			logger.info("Bound IClusterProvider");
		}
	}

	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}

		shutdown();
	}

	// Package-private; null until init succeeds.
	String getAdminCookie() {
		return adminCookie;
	}

}
