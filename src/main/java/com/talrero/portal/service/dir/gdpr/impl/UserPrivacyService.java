/*
 * OSGi component that ties GDPR e-mail notification to the portal lifecycle. When its component
 * data is enabled, init shuts down any previous static instance and runs initializeGdpr. That
 * creates a UserEmailNotifier from the config service and starts a timer, which polls until the
 * portal reaches state 3. The timer then registers the modify and delete listeners if privacy is
 * enabled, and registers this service as the config observer, so config changes call reconfigure.
 * reconfigure and shutdown both go through shutdownGdpr, which cancels the timer, detaches the
 * observer and listeners, and clears the notifier and the static instance.
 */
package com.talrero.portal.service.dir.gdpr.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IUserPrivacyService;
import com.talrero.portal.service.dir.gdpr.IGdprConfigService;
import com.talrero.portal.service.dir.gdpr.IGdprReconfigure;
import com.talrero.portal.service.dir.gdpr.notification.impl.DeletePrincipalEventListener;
import com.talrero.portal.service.dir.gdpr.notification.impl.PrincipalModifyEventListener;
import com.talrero.portal.service.dir.gdpr.notification.impl.UserEmailNotifier;
import com.talrero.portal.service.dir.gdpr.notification.impl.UserEmailNotifier.TemplateParam;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to manage user privacy.
 *
 */
@Component(
	service = {IUserPrivacyService.class, IComponentProvider.class},
	property = {
		"name:String=UserPrivacyService"
	},
	immediate = true
)
public class UserPrivacyService extends BaseProvider implements IUserPrivacyService, IGdprReconfigure
{
	// Zero delay makes the first state check run at once; later checks follow every TIMER_RETRY
	// milliseconds (5000).
	private static final int TIMER_DELAY = 0;

	private static final int TIMER_RETRY = 5 * 1000;

	private static Logger LOGGER = LoggerFactory.getLogger(UserPrivacyService.class);

	private UserEmailNotifier notifier;

	private Timer retryTimer;

	private PrincipalModifyEventListener prinicalModifyListener;

	private DeletePrincipalEventListener deletePrinicipalListener;

	// Holds the last initialized service, so that a later init can shut down that service's timer
	// and listeners first.
	private static UserPrivacyService instance;

	private IGdprConfigService configService;

	/**
	 * Default constructor.
	 */
	public UserPrivacyService() {
		
	}

	/**
	 * Component activation callback
	 */
	@Activate
	protected void activate(final Map<String, Object> config) throws InitializationException {
		super.activate(config, true, false);
	}

	/**
	 * Component deactivation callback
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	@Override
	public void init(IComponentData data, String phase) throws InitializationException
	{
		super.init(data, phase);
		// Stored before the enabled check, so the component data is kept even when GDPR stays off.
		m_componentData = data;
		try {
			if (!data.getEnabled())
			{
				LOGGER.info("GDPR component is not enabled");
				return;
			}

			// Shutting down the previous instance first prevents its timer and event listeners
			// from staying active next to the ones this instance registers.
			if (instance != null) {
				LOGGER.warn("Found old GDPR component instance, deactivating it");
				instance.shutdownGdpr();
			}

			initializeGdpr();
		}
		catch (Exception ex) {
			// Any failure, checked or not, reaches the caller as an InitializationException.
			throw InitializationException.reuseOrWrap(ex);
		}
	}
	
	/**
	 * Holds a reference to the config service . Used to get the
	 * initial configuration on activation.
	 *
	 * @param cfgService The new config service.
	 */
	@Reference(policy = ReferencePolicy.STATIC)
	public void bindConfigService(final IGdprConfigService cfgService) {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Bound IGdprConfigService");
		}
		configService = cfgService;
	}

	// Falls back to a component provider lookup when no reference was bound, and caches the result
	// for later calls.
	public IGdprConfigService getConfigService() {
		if (configService == null)
			configService = PortalSystem.getComponentProvider(IGdprConfigService.class);
		return configService;
	}

	@Override
	public void shutdown() {
		shutdownGdpr();
		super.shutdown();
	}

	private void initializeGdpr()
	{
		instance = this;
		LOGGER.info("Initializing UserPrivacyService");
		notifier = new UserEmailNotifier(getConfigService());
		LOGGER.debug("UserPrivacyService privacyEnabled - " + isUserPrivacyEnabled());
		// Runs even when privacy is disabled, so the config listener and observer are still
		// registered. A later config change that enables privacy then triggers reconfigure, which
		// adds the event listeners.
		subscribeListeners();
		if (!isUserPrivacyEnabled()) {
			LOGGER.info("GDPR service disabled by configuration");
		}
	}

	@Override
	public void reconfigure()
	{
		LOGGER.info("GDPR configuration changed, re-initializing");
		// Shutting down before initializing cancels the old timer and removes the old listeners;
		// without this order, each change would add a second set.
		shutdownGdpr();
		initializeGdpr();
	}

	private void shutdownGdpr()
	{
		LOGGER.info("Shutting down UserPrivacyService service");
		if (retryTimer != null) {
			// Stops the polling if state 3 was never reached and ends the timer's thread; a
			// TimerTask's own cancel leaves that thread running.
			retryTimer.cancel();
		}

		if (configService != null) {
			configService.setObserver(null);
			configService.deactivateListener();
		}

		if (prinicalModifyListener != null) {
			prinicalModifyListener.deactivate();
		}

		if (deletePrinicipalListener != null) {
			deletePrinicipalListener.deactivate();
		}

		// With the notifier null, notifyUserPrivacyAttributesChanged returns early until
		// initializeGdpr creates a new one.
		notifier = null;
		instance = null;
	}

	/**
	 * Method to subscribe event listeners.
	 */
	private void subscribeListeners() {
		LOGGER.debug("Starting Event Subscribers Timer");
		retryTimer = new Timer();
		// Runs on the timer's thread, so the listener fields are assigned there and not in init.
		retryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// retry until the portal system reaches state 3
				if (PortalSystem.getState() == 3) {
					if (isUserPrivacyEnabled()) {
						// Both listeners share the notifier that initializeGdpr created for this
						// cycle.
						prinicalModifyListener = new PrincipalModifyEventListener(notifier);
						deletePrinicipalListener = new DeletePrincipalEventListener(notifier);
						prinicalModifyListener.activate();
						deletePrinicipalListener.activate();	
					}		
					getConfigService().activateListener();
					getConfigService().setObserver(UserPrivacyService.this);
					LOGGER.info("Successfully added GDPR subscribers");
					// Cancels only this task; the Timer itself stays until shutdownGdpr cancels
					// it.
					cancel();
				}
			}
		}, TIMER_DELAY, TIMER_RETRY);
	}

	@Override
	public boolean isUserPrivacyEnabled() {
		return getConfigService().isPrivacyEnabled();
	}


	// Does nothing while privacy is disabled or after shutdown. If the principal lookup fails or
	// the URI is not a user, USERID is null, but the mail is still handed to the notifier. The
	// actor is the user of the current context.
	@Override
	public void notifyUserPrivacyAttributesChanged(IURI userURI, String userEmail, NotificationType type)
	{
		if (!isUserPrivacyEnabled() || notifier == null)
			return;

		IDirPrincipal principal = null;
		String userID = null;
		try {
			principal = GdprUtil.getPrincipal(userURI);
			userID = principal != null ? principal.getDirectoryPrincipalID().toString() : null;
		}
		catch (PortalException pe) {
			LOGGER.warn("Could not get principal for URI " + userURI);
		}

		Map<TemplateParam,Object> params = new HashMap<TemplateParam,Object>();
		params.put(TemplateParam.USERID, userID);
		params.put(TemplateParam.ACTORID, GdprUtil.getExecutingUID());
		params.put(TemplateParam.EMAIL, userEmail);

		notifier.notifyUserPrivacyAttributesChanged(params, type);
	}

	@Override
	public List<String> getPersonalAttributeNames()
	{
		// Reads the static list in GdprConfig rather than asking the bound config service.
		return GdprConfig.getPrivacyProperties();
	}
}
