/*
 * Supplies a notification's subject and body localized for a given locale.
 */
package com.talrero.portal.event;

import java.util.Locale;

public interface IPortalNotificationEvent {
	String getSubject(Locale locale);
	String getBody(Locale locale);
}
