package com.talrero.portal.service.dir.gdpr.impl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.talrero.portal.service.dir.IUserPrivacyService;
import com.talrero.portal.service.dir.gdpr.IGdprConfig;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Jackson reads and writes the fields directly and ignores getters and setters. Without that,
 * isNotificationEnabled and the type-keyed accessors would look like bean properties and be
 * serialized. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class GdprConfig implements Serializable, Cloneable, IGdprConfig
{
    /**
     * The serialVersionUID must stay the same, or serialized instances can no longer be read.
     */
    private static final long serialVersionUID = -593527653976057397L;

    // Default locations for the plain text notification templates
    private static final String UPDATE_TEMPLATE_TEXT_FILE = "gdpr_update.template";
    /**
     * Template file names are resolved by GdprNotification, first under config:/ and then as a
     * bundled default resource.
     */
    private static final String DELETE_TEMPLATE_TEST_FILE = "gdpr_delete.template";

    // Default notification subjects
    private static final String UPDATE_NOTIF_SUBJECT = "MWS - User attributes changed";
    private static final String DELETE_NOTIF_SUBJECT = "MWS - User deleted";

    // Is privacy enabled?
    private boolean privacyEnabled = false;

    // How long to wait for another user modification before trying to notify again
    private long cooldownTime = 30000L;

    // What type of data to include in the notifications
    private int dataInclusionType = 0;

    // Settings for the different notifications
    private Map<IUserPrivacyService.NotificationType, GdprNotification> notifications = new LinkedHashMap<>();

    /**
     * Create a default GdprConfig, with default notification settings enabled
     *
     * @see {@link #getDataInclusionType()} will return 0
     * @see {@link #isPrivacyEnabled()} will be false, so privacy checks will be disabled
     * @see {@link #getCooldownTime()} will return 30000
     */
    public GdprConfig()
    {
        // Setup default notifications
        notifications.put(IUserPrivacyService.NotificationType.ATTRIBUTES_UPDATED,
                new GdprNotification(UPDATE_TEMPLATE_TEXT_FILE, UPDATE_NOTIF_SUBJECT));

        // A LinkedHashMap keeps the insertion order, so the JSON lists the update notification
        // before the delete notification.
        notifications.put(IUserPrivacyService.NotificationType.DELETED,
                new GdprNotification(DELETE_TEMPLATE_TEST_FILE, DELETE_NOTIF_SUBJECT));
    }

    /**
     * Exposes the global enabled setting for privacy checks
     *
     * @return True if privacy is enabled on the endpoint,
     *     which allows further notification to be sent.
     */
    public boolean isPrivacyEnabled()
    {
        return privacyEnabled;
    }

    /**
     * Sets the global enabled setting for privacy checks
     *
     * @param value
     */
    public void setPrivacyEnabled(boolean value)
    {
        privacyEnabled = value;
    }

    /**
     * The timeout value for the "Cooldown" algorithm.<br>
     * It is the amount of time in which an event must pass without
     * a triggering user-related action for the notification to be sent.
     *
     * @return The timeout in milliseconds
     */
    @Override
    public long getCooldownTime()
    {
        return cooldownTime;
    }

    /**
     * Sets the timeout value for the "Cooldown" algorithm
     *
     * @param value Timeout value, in milliseconds
     */
    public void setCooldownTime(long value)
    {
        cooldownTime = value;
    }

    /**
     * Gets the settings for a given notification type,
     * which {@link GdprNotification} object contains the notification text, subject,
     * and whether the notification is enabled.
     */
    @Override
    public GdprNotification getNotificationConfig(IUserPrivacyService.NotificationType type)
    {
        // Returns null for a type that has no entry; the accessors below dereference the result
        // directly and would throw NullPointerException in that case.
        return notifications.get(type);
    }

    /**
     * Gets the notification subject for a given notification type.
     */
    public String getNotificationSubject(IUserPrivacyService.NotificationType type)
    {
        return notifications.get(type).getNotificationSubject();
    }

    /**
     * Gets the notification template for a given notification type.
     */
    public String getNotificationTextTemplate(IUserPrivacyService.NotificationType type)
    {
        return notifications.get(type).getNotificationTextTemplate();
    }

    public String getNotificationHtmlTemplate(IUserPrivacyService.NotificationType type)
    {
        return notifications.get(type).getNotificationHtmlTemplate();
    }

    /**
     * Gets whether the notification is enabled or not for the given notification type.<br>
     * A notification can be enabled/disabled without affecting the global GDPR settings.
     * @param type
     * @return TRUE if the global GDPR privacy setting is enabled,<br>
     *   as well as for the given notification type.
     */
    public boolean isNotificationEnabled(IUserPrivacyService.NotificationType type)
    {
        // The global switch is checked first, so a disabled privacy setting turns off every
        // notification without looking at the per-type flag.
        return isPrivacyEnabled() && notifications.get(type).isEnabled();
    }

    /**
     * Sets whether a given notification is enabled or not.
     *
     * @param type Notification type on which to apply the setting
     * @param value set to TRUE to allow the notification, FALSE to disable it.
     */
    public void setNotificationEnabled(IUserPrivacyService.NotificationType type, boolean value)
    {
        // This changes the shared GdprNotification in place. Because clone is shallow, the change
        // is also seen by any clone taken from this config.
        notifications.get(type).setEnabled(value);
    }

    /**
     * Gets the data inclusion setting for all notifications,
     * which controls whether to send the actual data as well as the description of the changes.
     *
     * @return The data inclusion type
     */
    @Override
    public int getDataInclusionType()
    {
        return dataInclusionType;
    }

    /**
     * Sets the data inclusion setting for notifications
     *
     * @param value The data inclusion type
     */
    public void setDataInclusionType(int value)
    {
        dataInclusionType = value;
    }

    /**
     * Checks whether a given attribute is part of the "privacy attributes" defined in {@link IGdprConfig}.
     */
    public static boolean isPrivacyProperty(String propName)
    {
        // PRIVACY_PROPS is taken from IGdprConfig. It is matched by exact, case-sensitive list
        // containment.
        return PRIVACY_PROPS.contains(propName);
    }

    /**
     * Gets the list of the "privacy attributes" as defined in {@link IGdprConfig#PRIVACY_PROPS}.
     *
     * @return The unmodifiable List from {@link IGdprConfig#PRIVACY_PROPS}.
     */
    public static List<String> getPrivacyProperties()
    {
        return Collections.unmodifiableList(PRIVACY_PROPS);
    }

    /**
     * This is a shallow clone: the notifications map and its GdprNotification values are shared
     * with the original. Callers who edit a clone therefore also edit the source's notification
     * settings.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

}
