/*
 * Keeps one helper per directory-service ID and opens LDAP connections to it, trying the primary
 * URL and then each failover URL in order. Each failed round raises a shared error count; at the
 * threshold the service is disabled. With auto-reconnect on, disabling also starts a daemon thread
 * that probes the directory at a fixed interval and re-enables the service when a probe succeeds.
 * Status, error count and checker thread are per-helper state touched by callers, the checker
 * thread and the directory-event listener, which stops the checker when its service is removed.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.zallador.security.jaas.login.SagCallbackHandler;
import com.zallador.security.jaas.login.SagCredentials;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.UpdateProperties;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.dir.IDirServiceEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.provider.DirProviderMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics.LdapdirsvcMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources.Xt_ldapdirsvcResources;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPUrl;
import netscape.ldap.factory.JSSESocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapDirServiceHelper {
	/**
	 * In an OSGi runtime this uses a logger tagged with the directory and ldapdirsvc categories;
	 * otherwise it falls back to the plain "directory" logger.
	 */
	private Logger logger = RuntimeUtil.isInOsgiRuntime() ? LoggingUtils
			.getLogger(LdapDirServiceHelper.class, new String[] {
					"directory", "ldapdirsvc" }) : LoggerFactory
			.getLogger("directory");

	public static final String LDAP_PROTOCOL = "ldap://";
	public static final String LDAPS_PROTOCOL = "ldaps://";
	public static final String DEFAULT_EXPIRATION_QUERY = "(objectClass=*)";
	public static final int LDAP_VERSION = 3;
	/**
	 * In seconds; used for the connect timeout when the search time limit is 0 or the timeout
	 * system property is not a number.
	 */
	private static final int DEFAULT_TIMEOUT_SEC = 10;
	private LdapDirConfig dirConfig;
	/**
	 * Counts failed connection rounds since construction or the last reset; compared against
	 * connectionErrorThreshold in incrementConnectionError.
	 */
	private AtomicInteger connectionErrorCount = new AtomicInteger(0);
	private IThingID thingId;
	private LdapDirServiceChecker serviceChecker;
	private DirServiceEventHandler dirEventHandler;
	private boolean autoReconnect;
	private LdapServiceStatus serviceStatus;
	/**
	 * Milliseconds between reconnect probes; a positive configured interval in seconds replaces
	 * it, e.g. 30 gives 30000.
	 */
	private int retryInterval = 6000;
	private int connectionErrorThreshold;
	/**
	 * Shared by all callers: one helper per thing ID, guarded by a synchronized map.
	 */
	private static Map<IThingID, LdapDirServiceHelper> helperMap = Collections
			.synchronizedMap(new HashMap(11));
	/**
	 * When the property is set to any value, failures are never counted, so the service is never
	 * disabled automatically.
	 */
	private static final boolean LIBRARY_MODE = System
			.getProperty("com.talrero.library.mode") != null;

	/**
	 * Reuses the cached helper while its config is equal to the one passed in; a changed config
	 * stops the old helper's checker and replaces the map entry, so the old helper's error count
	 * and status are dropped.
	 */
	public static LdapDirServiceHelper getInstance(IThingID thingId,
			LdapDirConfig dirConfig) {
		boolean needToCreateNewInstance = false;
		LdapDirServiceHelper instance = helperMap
				.get(thingId);

		if (null == instance) {
			needToCreateNewInstance = true;
		} else if (!dirConfig.equals(instance.dirConfig)) {
			needToCreateNewInstance = true;
			instance.getServiceChecker().stopRunning();
		}

		if (needToCreateNewInstance) {
			instance = new LdapDirServiceHelper(thingId, dirConfig);
			helperMap.put(thingId, instance);
		}

		return instance;
	}

	/**
	 * A new helper always starts ENABLED with its checker created but not started.
	 */
	private LdapDirServiceHelper(IThingID thingId, LdapDirConfig dirConfig) {
		this.dirConfig = dirConfig;
		this.thingId = thingId;
		this.autoReconnect = dirConfig.getAutoReconnect();

		int autoReconnectInterval = dirConfig.getAutoReconnectInterval();
		if (autoReconnectInterval > 0) {
			this.retryInterval = (autoReconnectInterval * 1000);
		}
		this.serviceStatus = LdapServiceStatus.ENABLED;
		this.connectionErrorThreshold = dirConfig.getConnectionErrorThreshold();
		this.serviceChecker = new LdapDirServiceChecker(this,
				this.retryInterval);
		this.dirEventHandler = new DirServiceEventHandler();
		try {
			// Registers the listener on the static directory-event listener list; init ignores
			// both arguments.
			this.dirEventHandler.init(null, "");
		} catch (InitializationException e) {
			this.logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * With a threshold of 5, the fifth call disables the service; later calls reach disableService
	 * again but do nothing because the status is already DISABLED.
	 */
	public void incrementConnectionError() {
		if (LIBRARY_MODE) {
			return;
		}
		this.connectionErrorCount.incrementAndGet();
		if (getConnectionErrorCount() >= getConnectionErrorThreshold()) {
			this.logger.warn("Reached Connection Error Threshold ["
					+ getConnectionErrorThreshold() + "]. Disable Service : '"
					+ getDirServiceName() + "'");
			disableService();
		}
	}

	public int getConnectionErrorThreshold() {
		return this.connectionErrorThreshold;
	}

	public LdapDirConfig getLdapDirConfig() {
		return this.dirConfig;
	}

	public IThingID getThingId() {
		return this.thingId;
	}

	public LdapServiceStatus getServiceStatus() {
		return this.serviceStatus;
	}

	public void resetConnectionErrorCount() {
		this.connectionErrorCount = new AtomicInteger(0);
	}

	public int getConnectionErrorCount() {
		return this.connectionErrorCount.intValue();
	}

	/**
	 * A disabled service fails at once with the provider URL in the message, without a connection
	 * attempt and without raising the error count.
	 */
	public LdapConnectionHolder createLDAPConnection() throws Exception {
		if (LdapServiceStatus.DISABLED.equals(getServiceStatus())) {
			throw new LdapConnectionException(
					Xt_ldapdirsvcResources.class,
					"POP.012.0005.wm_xt_ldapdirsvc",
					new Object[] { this.dirConfig.getProviderURL() });
		}

		return connectToLDAPConnection();
	}

	/**
	 * Builds the list as primary URL followed by failovers, e.g. one primary and two failovers
	 * give three attempts in that order, and returns the first that binds. The error count rises
	 * only once per full failed round, and the last exception is rethrown.
	 */
	private LdapConnectionHolder connectToLDAPConnection() throws Exception {
		String[] failoverURLs = this.dirConfig.getFailoverURLs();
		if (null == failoverURLs) {
			failoverURLs = new String[0];
		}
		String[] providerURLs = new String[failoverURLs.length + 1];
		providerURLs[0] = this.dirConfig.getProviderURL();
		System.arraycopy(failoverURLs, 0, providerURLs, 1, failoverURLs.length);

		Exception lastException = null;
		LDAPConnection ldapConnection = null;

		for (int i = 0; i < providerURLs.length; i++) {
			// Empty entries skip normalization; the LDAPUrl constructor then fails and that slot
			// counts as a failed attempt.
			if (!StringTools.isEmpty(providerURLs[i])) {
				providerURLs[i] = normalizeLdapUrl(providerURLs[i]);
			}
			ldapConnection = new LDAPConnection();
			LDAPConstraints ldapConstraints = new LDAPConstraints();
			// The config value is in seconds; the constraint takes milliseconds.
			ldapConstraints.setTimeLimit(this.dirConfig.getSearchTimeLimit() * 1000);

			// Only seeds the default connect timeout: with a search limit of 0 and no system
			// property, the timeout becomes 10.
			int serverTimeLimit = this.dirConfig.getSearchTimeLimit();
			
			if (0 == serverTimeLimit)
				serverTimeLimit = DEFAULT_TIMEOUT_SEC;
			
			int connectionTimeout;
			try {
				connectionTimeout = Integer.parseInt(System
						.getProperty(
								"com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.timeout",
								String.valueOf(serverTimeLimit)));
			} catch (NumberFormatException e1) {
				connectionTimeout = DEFAULT_TIMEOUT_SEC;
			}
			
			ldapConnection.setConnectTimeout(connectionTimeout);
			logger.debug("ldap connection timeout is set to: "
					+ connectionTimeout);

			if (this.dirConfig.isSecureConnection()) {
				ldapConnection.setSocketFactory(new JSSESocketFactory(null));
			}
			try {
				LDAPUrl ldapUrl = new LDAPUrl(providerURLs[i]);
				this.logger.debug("Connecting to: " + providerURLs[i] + "  as "
						+ this.dirConfig.getSecurityPrincipal());

				// The Kerberos path connects first without binding and then authenticates over
				// SASL, with the client package property naming the mechanism provider.
				if (this.dirConfig.getUseKerberos()) {

					ldapConnection.connect(ldapUrl.getHost(), ldapUrl.getPort());

					Hashtable<Object, Object> props = new Hashtable<Object, Object>();
					
					props.put("javax.security.sasl.client.pkgs",
							"com.talrero.kerberos.ldap");

					if (this.dirConfig.getUseTicketCache()) {

						// The callback handler answers nothing, so no user name or password is
						// supplied on this branch.
						ldapConnection.authenticate(null, props,
								new CallbackHandler() {

									public void handle(Callback[] callback) {
									}
								});

					} else {

						SagCredentials sc = new SagCredentials();
						sc.setUserName(this.dirConfig.getSecurityPrincipal());
						sc.setPassword(this.dirConfig.getSecurityCredentials()
								.toCharArray());

						ldapConnection.authenticate(
								this.dirConfig.getSecurityPrincipal(), props,
								new SagCallbackHandler(sc));
					}

				} else {

					// A simple bind at protocol version 3; only this branch applies the search
					// time limit constraints.
					ldapConnection.connect(3, ldapUrl.getHost(),
							ldapUrl.getPort(),
							this.dirConfig.getSecurityPrincipal(),
							this.dirConfig.getSecurityCredentials(),
							ldapConstraints);
				}

				// Records which URL succeeded so callers can tell a failover connection from the
				// primary.
				return new LdapConnectionHolder(ldapConnection, providerURLs[i]);
			} catch (LDAPException e) {
				this.logger.warn("Unable to Connect to " + i + " "
						+ providerURLs[i] + "  as "
						+ this.dirConfig.getSecurityPrincipal(), e);
				// Result code 91 is wrapped in an LdapConnectionException with its own message
				// key; every other LDAP error is kept as thrown.
				if (91 == e.getLDAPResultCode()) {
					LdapConnectionException ex = new LdapConnectionException(
							Xt_ldapdirsvcResources.class,
							"POP.012.0007.wm_xt_ldapdirsvc",
							new Object[] { e.getLocalizedMessage() });
					lastException = ex;
				} else {
					lastException = e;
				}
			} catch (Exception e) {
				this.logger.warn("Unable to Connect to " + i + " "
						+ providerURLs[i] + "  as "
						+ this.dirConfig.getSecurityPrincipal(), e);
				lastException = e;
			}
		}
		if (lastException == null) {
			lastException = new RuntimeException("No provider URLs found !!!");
		}
		// Only the connection object from the final attempt is disconnected here; errors while
		// disconnecting are ignored so the connection failure is what gets thrown.
		if (ldapConnection != null) {
			try {
				ldapConnection.disconnect();
			} catch (Exception ex) {
			}
		}
		incrementConnectionError();
		this.logger.debug(getDirServiceName() + " Current Connection Error Threshold ["
				+ getConnectionErrorCount() + "]");
		throw lastException;
	}

	public static String normalizeLdapUrl(String providerURL) {
		if (providerURL.toLowerCase().startsWith("ldaps://")) {
			return providerURL;
		}
		if (!providerURL.toLowerCase().startsWith("ldap://")) {
			providerURL = "ldap://" + providerURL;
		}
		return providerURL;
	}

	/**
	 * Lazily recreates the checker if it is missing or has already run and stopped. The same
	 * Thread object can only be started once.
	 */
	synchronized LdapDirServiceChecker getServiceChecker() {
		// A checker that is NEW or still running is returned as is; synchronizing keeps two
		// threads from each creating a replacement.
		if (null == this.serviceChecker
				|| (Thread.State.NEW != this.serviceChecker.getState() && !this.serviceChecker
						.isRunning())) {
			this.serviceChecker = new LdapDirServiceChecker(this,
					this.retryInterval);
		}
		return this.serviceChecker;
	}

	public boolean isRunning() {
		if (null == this.serviceChecker) {
			return false;
		}
		return this.serviceChecker.isRunning();
	}

	/**
	 * Marks the thing as disabled before asking the mechanics to stop the instance; the mechanics
	 * must be an LdapdirsvcMechanics or the cast fails.
	 */
	protected void disableServiceLocal() throws Exception {
		IMechanicsManager mechanicsManager = PortalSystem
				.getComponentProvider(IMechanicsManager.class, "mechanics");
		LdapdirsvcMechanics dirMech = (LdapdirsvcMechanics) mechanicsManager
				.getMechanics(this.thingId);

		ObjectUtil.setProperty(this.thingId.getThing(), "serviceEnabledValue",
				false);
		dirMech.stopLdapInstance(this.thingId);
	}

	/**
	 * The status flips to DISABLED only after the local disable succeeds; on an exception it stays
	 * ENABLED and no checker starts, so the next failed round tries again.
	 */
	public void disableService() {
		if (LdapServiceStatus.ENABLED.equals(this.serviceStatus)) {
			try {
				disableServiceLocal();
				this.serviceStatus = LdapServiceStatus.DISABLED;
				if (this.autoReconnect)
					getServiceChecker().start();
				this.logger.warn("Disable dir service: " + getDirServiceName()
						+ " with url: " + this.dirConfig.getProviderURL());
			} catch (Exception e) {
				this.logger.warn("Error while disabling service: '"
						+ getDirServiceName() + "' with thingId: "
						+ this.thingId, e);
			}
		}
	}

	/**
	 * Returns null when the name lookup throws, so log messages may show null.
	 */
	private String getDirServiceName() {
		try {
			return this.dirConfig.getDirectoryName();
		} catch (PortalException e) {
		}
		return null;
	}

	/**
	 * Sets the property to true before fetching the instance; a null instance means enabling
	 * failed.
	 */
	protected IDirService enableServiceLocal() throws Exception {
		IMechanicsManager mechanicsManager = PortalSystem
				.getComponentProvider(IMechanicsManager.class, "mechanics");
		ObjectUtil.setProperty(this.thingId.getThing(), "serviceEnabledValue",
				true);
		DirProviderMechanics provMech = (DirProviderMechanics) mechanicsManager
				.getMechanics(this.thingId);
		return provMech.getDirServiceInstance(this.thingId);
	}

	public void enableService() {
		// Only acts when DISABLED; when called from the checker thread, stopRunning clears its own
		// flag, so its loop ends.
		if (LdapServiceStatus.DISABLED.equals(this.serviceStatus))
			try {
				IDirService dirService = enableServiceLocal();
				this.serviceStatus = (dirService != null ? LdapServiceStatus.ENABLED
						: LdapServiceStatus.DISABLED);
				if (this.serviceStatus != LdapServiceStatus.ENABLED) {
					this.logger.warn("Failed to enable service '"
							+ this.thingId.getThing().getName()
							+ "' getDirServiceInstance returned null");
				} else {
					if (this.autoReconnect) {
						getServiceChecker().stopRunning();
					}
					// Restarts counting so a fresh threshold's worth of failures is needed to
					// disable again.
					resetConnectionErrorCount();
					this.logger.debug("Enabled dir service: "
							+ getDirServiceName());
				}
			} catch (Exception e) {
				this.logger.warn("Failed to enable service: "
						+ getDirServiceName(), e);
			}
	}

	public void configService(Boolean serviceStatus) {
		// Stores the Boolean as "true" or "false" under "serviceEnabled" through the property
		// update command.
		updateServiceConfig("serviceEnabled", serviceStatus.toString());
	}

	/**
	 * Sends a one-entry property map with a fresh context; a PortalException is only logged, while
	 * other runtime exceptions reach the caller.
	 */
	public void updateServiceConfig(String property, String newValue) {
		try {
			this.logger.warn("Updating directory service: "
					+ this.thingId.getServiceName());
			Map<String, Object> args = new HashMap();
			args.put(property, newValue);

			IContext context = ContextFactory
					.acquireContext(new HashMap<String, Object>());
			ICommandManager commandManager = PortalSystem
					.getComponentProvider(ICommandManager.class);
			UpdateProperties updater = (UpdateProperties) commandManager
					.getCommand(context, "updateProperties");
			updater.updateProperties(context, this.thingId, args);
		} catch (PortalException e) {
			this.logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * An inner class, so each listener is bound to its own helper and reaches that helper's
	 * checker.
	 */
	private class DirServiceEventHandler implements IDirServiceEvent.IListener,
			IInitializable {
		private Logger logger = LoggerFactory.getLogger(getClass());

		private DirServiceEventHandler() {
		}

		public void init(IComponentData data, String phase)
				throws InitializationException {
			IDirServiceEvent.Listeners.add(this);
		}

		public void shutdown() {
			IDirServiceEvent.Listeners.remove(this);
		}

		public void onEvent(IDirServiceEvent event) {
			// Only action code 2 is handled; all other directory events are ignored.
			if (2 == event.getDirServiceAction())
				processDirServiceRemoveEvent(event);
		}

		public void processDirServiceRemoveEvent(IDirServiceEvent event) {
			try {
				// Events for other services are ignored; a match stops only this helper's
				// reconnect thread.
				if (LdapDirServiceHelper.this.thingId.equals(event
						.getDirServiceID())) {
					LdapDirServiceHelper.this.getServiceChecker().stopRunning();
					this.logger
							.debug(LdapDirServiceHelper.this.thingId.getThing()
									.getName()
									+ " has been removed. stop autoconnect thread.");
				}
			} catch (Exception exception) {
				this.logger.warn(exception.getMessage(), exception);
			}
		}
	}

	/**
	 * A daemon thread, so a pending reconnect loop never keeps the JVM alive; the run flag
	 * controls both start and loop exit.
	 */
	class LdapDirServiceChecker extends Thread {
		private Logger logger = LoggerFactory.getLogger("directory");

		private LdapDirServiceHelper service;

		private int retryInterval;

		private AtomicBoolean run = new AtomicBoolean(false);

		public LdapDirServiceChecker(LdapDirServiceHelper currentService,
				int retryInterval) {
			super(LdapDirServiceChecker.class.getName());
			setDaemon(true);
			this.service = currentService;
			this.retryInterval = retryInterval;
			// A non-positive interval falls back to 30000 ms; an interval under 1000 ms is kept
			// and only logged.
			if (this.retryInterval <= 0) {
				this.logger
						.warn("Database connection pool evicting thread interval is set to 0, defaulting to 30 seconds");
				this.retryInterval = 30000;
			} else if (this.retryInterval < 1000)
				this.logger
						.warn("Database connection pool evicting thread interval is set to lower than 1 second.");
		}

		/**
		 * The flag guard avoids starting the same Thread twice; a checker that has stopped is
		 * replaced by getServiceChecker rather than restarted.
		 */
		public void start() {
			if (!this.run.get()) {
				this.run.set(true);
				super.start();
			}
		}

		/**
		 * Each cycle sleeps first, then probes; a failed probe goes through
		 * connectToLDAPConnection and raises the error count again, which does nothing further
		 * while already DISABLED.
		 */
		public void run() {
			while (this.run.get()) {
				try {
					sleep(this.retryInterval);
					LdapConnectionHolder connHolder = null;
					try {
						connHolder = this.service.connectToLDAPConnection();
						this.service.enableService();
						// Clears the flag so the loop exits only once the service is enabled.
						if (LdapServiceStatus.ENABLED.equals(this.service
								.getServiceStatus()))
							this.run.set(false);
					} catch (Exception ex) {
					}
					finally {
						// The probe connection exists only to test reachability, so it is always
						// closed once the probe finishes.
						if (connHolder != null
								&& connHolder.getLdapConnection() != null)
							try {
								connHolder.getLdapConnection().disconnect();
							} catch (LDAPException ex) {
							}
					}
				} catch (InterruptedException e) {
					// An interrupt while the flag is still set just starts the next cycle;
					// stopRunning clears the flag before interrupting, so the loop then ends.
					if (this.run.get())
						continue;
				}

			}
		}

		/**
		 * Clearing the flag before the interrupt lets a sleeping loop wake, see false and exit.
		 */
		public void stopRunning() {
			if (this.run.get()) {
				this.run.set(false);
				interrupt();
			}
		}

		public boolean isRunning() {
			return this.run.get();
		}
	}

	public enum LdapServiceStatus {
		DISABLED, ENABLED;
	}
}
