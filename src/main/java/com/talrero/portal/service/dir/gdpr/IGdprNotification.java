/*
 * Holds the settings for one notification: an enabled flag, a subject, a text template and an HTML
 * template; only the HTML template has no setter.
 */
package com.talrero.portal.service.dir.gdpr;

public interface IGdprNotification {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getNotificationSubject();

    void setNotificationSubject(final String notificationSubject);

    String getNotificationTextTemplate();

    void setNotificationTextTemplate(final String notificationTextTemplate);

    String getNotificationHtmlTemplate();
}
