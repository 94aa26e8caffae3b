/*
 * Defines the user privacy settings: a global privacy switch, a cooldown time,
 * per-notification-type settings and a data inclusion level held as an int. Notification settings
 * are looked up by IUserPrivacyService.NotificationType, either as a whole IGdprNotification or
 * one field at a time. PRIVACY_PROPS lists the user property names that count as personal data.
 */
package com.talrero.portal.service.dir.gdpr;

import com.talrero.portal.service.dir.IUserPrivacyService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public interface IGdprConfig {

    // User properties treated as personal data
    public static final List<String> PRIVACY_PROPS = Arrays.asList(
            "firstName",
            "givenName",
            "lastName",
            "sn",
            "mail",
            "email",
            "password",
            "middle_name",
            "name_suffix",
            "user_title",
            "address1",
            "address2",
            "address_state",
            "address_custom",
            "city",
            "postal_code",
            "country_region_id",
            "phone1",
            "phone1_areacode",
            "phone1_extension",
            "phone1_country_code",
            "android_subscription",
            "ios_subscription");

    public enum DataInclusionType {

        /**
         * Ids are 0, 1 and 2 in declaration order.
         */
        NONE(0), NAMES(1), DATA(2);

        private int id;

        private DataInclusionType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static DataInclusionType fromInteger(int id) {
            // Scans all constants for a matching id: fromInteger(2) gives DATA, while an id
            // outside 0 to 2, such as 5, gives null, so callers must check for null.
            return Stream.of(DataInclusionType.values()).filter(e -> e.id == id).findFirst().orElse(null);
        }
    }

    boolean isPrivacyEnabled();

    void setPrivacyEnabled(boolean privacyEnabled);

    long getCooldownTime();

    void setCooldownTime(long cooldownTime);

    IGdprNotification getNotificationConfig(IUserPrivacyService.NotificationType notificationType);

    String getNotificationSubject(IUserPrivacyService.NotificationType notificationType);

    String getNotificationTextTemplate(IUserPrivacyService.NotificationType notificationType);

    String getNotificationHtmlTemplate(IUserPrivacyService.NotificationType notificationType);

    boolean isNotificationEnabled(IUserPrivacyService.NotificationType notificationType);

    void setNotificationEnabled(IUserPrivacyService.NotificationType notificationType, boolean enabled);

    /**
     * Returns the raw id; DataInclusionType.fromInteger turns it back into the enum.
     */
    int getDataInclusionType();

    void setDataInclusionType(int dataInclusionType);

    Object clone() throws CloneNotSupportedException;
}
