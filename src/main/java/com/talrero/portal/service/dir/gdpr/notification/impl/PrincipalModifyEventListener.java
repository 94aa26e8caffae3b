package com.talrero.portal.service.dir.gdpr.notification.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.event.dir.IDirPrincipalChangedEvent;
import com.talrero.portal.service.dir.gdpr.IGdprConfig;
import com.talrero.portal.service.dir.gdpr.impl.GdprDifferenceMap;
import com.talrero.portal.service.dir.gdpr.impl.GdprUtil;
import com.talrero.portal.service.dir.gdpr.notification.impl.UserEmailNotifier.TemplateParam;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for user property changes and sends e-mail notifications to users about
 * these changes.
 */
public class PrincipalModifyEventListener implements IDirPrincipalChangedEvent.IListener
{
	private static Logger LOGGER = LoggerFactory.getLogger(PrincipalModifyEventListener.class);
	private UserEmailNotifier notifier;

	/**
	 * Constructor.
	 *
	 * @param notifier E-mail notifier to send e-mail messages.
	 */
	public PrincipalModifyEventListener(UserEmailNotifier notifier) {
		this.notifier = notifier;
	}

	/**
	 * Adds itself as an observer for dir principal changed event.
	 */
	public void activate() {
		IDirPrincipalChangedEvent.Listeners.add(this);
		LOGGER.info("Added GDPR IDirPrincipalChangedEvent listener");
	}

	/**
	 * Removes itself as an observer for dir principal changed event.
	 */
	public void deactivate() {
		IDirPrincipalChangedEvent.Listeners.remove(this);
		LOGGER.info("Removed GDPR IDirPrincipalChangedEvent listener");
		// The notifier is dropped on deactivate, so this object cannot be reactivated without a
		// new notifier.
		notifier = null;
	}

	/**
	 * IDirPrincipalChangedEvent listener. It only responds to local events, for "User" principal
	 * changes that involve at least one personal attribute.
	 *
	 * On those events, it will send notification e-mails to affected users.
	 */
	@Override
	public void onEvent(IDirPrincipalChangedEvent ev)
	{
		// Ignores remote events, empty or missing difference maps and non-user principals.
		if (!ev.isLocalEvent()
			|| ev.getDifferenceMap() == null || ev.getDifferenceMap().isEmpty()
			|| !GdprUtil.isUser(ev.getPrincipalURI()))
		{
			return;
		}

		if (LOGGER.isTraceEnabled())
			LOGGER.trace("Received event with diffmap " + ev.getDifferenceMap().toString());

		// GdprDifferenceMap filters the raw differences; an empty result means no personal
		// attribute actually changed, so no mail is sent.
		GdprDifferenceMap map = new GdprDifferenceMap(ev.getDifferenceMap(), getPrincipalLocale(ev));
		if (map.isEmpty()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("No actual property changes, exiting");
			}
			return;
		}

		try {
			String email = GdprUtil.getTargetEmail(ev);
			if (!StringTools.isEmpty(email)) {
				Map<TemplateParam,Object> params = new HashMap<TemplateParam,Object>();
				params.put(TemplateParam.USERID, GdprUtil.getPrincipalUID(ev.getPrincipalURI()));
				params.put(TemplateParam.ACTORID, GdprUtil.getPrincipalUID(ev.getUserID()));
				params.put(TemplateParam.EMAIL, email);

				IGdprConfig config = notifier.getConfigService().getConfig();
				// The raw inclusion type is passed to the template; with NONE the changed
				// attributes are left null so no data values appear in the mail.
				params.put(TemplateParam.INCLUDE_DATA, config.getDataInclusionType());

				if (IGdprConfig.DataInclusionType.fromInteger(config.getDataInclusionType())
					.equals(IGdprConfig.DataInclusionType.NONE)) {
					params.put(TemplateParam.CHANGED_ATTRIBUTES, null);
				}
				else {
					params.put(TemplateParam.CHANGED_ATTRIBUTES, map);
				}

				notifier.notifyUserPrivacyAttributesChanged(params);
			}
		}
		catch (Exception ex) {
			LOGGER.warn("Could not process DirPrincipalChangedEvent", ex);
		}
	}

	/**
	 * Returns the default locale in place of the modified user's locale.
	 * @param ev Dir principal changed event
	 * @return Principal locale
	 */
	private Locale getPrincipalLocale(IDirPrincipalChangedEvent ev) {
		// Always the JVM default locale; the event is not consulted.
		return Locale.getDefault();
	}
}
