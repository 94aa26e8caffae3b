package com.talrero.portal.service.dir.gdpr.notification.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IUserPrivacyService;
import com.talrero.portal.service.dir.gdpr.IGdprConfig;
import com.talrero.portal.service.dir.gdpr.IGdprConfigService;
import com.talrero.portal.service.dir.gdpr.IGdprNotification;
import com.talrero.portal.service.dir.gdpr.impl.GdprDifferenceMap;
import com.talrero.portal.service.dir.gdpr.impl.GdprNotification;
import com.talrero.portal.service.notification.SimpleEmail;
import com.talrero.rtl.mail.MailUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of sending notifications related to user's privacy changes
 */
public class UserEmailNotifier {

    private static Logger LOGGER = LoggerFactory.getLogger(UserEmailNotifier.class);
    private static final String ADMIN_COPY_TEXT = "Copy to Administrator";

    /**
     * Template tokens
     */
    public enum TemplateParam {
        /**
         * Each entry pairs a regex placeholder with the default used when the value is empty;
         * entries with an empty placeholder never appear in the template.
         */
        USERID("\\{\\{user\\}\\}", "user"),
        ACTORID("\\{\\{actor\\}\\}", "actor"),
        CHANGED_ATTRIBUTES("\\{\\{changes\\}\\}", ""),
        EMAIL("", ""),         // only relevant for sendNotificationEmail method, no placeholder in template
        INCLUDE_DATA("", ""),  // only relevant for the level of detail of the changes, no placeholder in template
        ADMIN_COPY("", ""),    // only relevant for ToAdmin notification, no placeholder in template
        RENDER_HTML("", "");   // only relevant for HTML generation, no placeholder in template

        private final String placeholder;
        private final String defaultValue;

        TemplateParam(String placeholder, String defaultValue) {
            this.placeholder = placeholder;
            this.defaultValue = defaultValue;
        }
        public String getPlaceholder() {
            return placeholder;
        }
        public String getDefaultValue() {
            return defaultValue;
        }

    }

    /**
     * Last successful send time in milliseconds, per UID. Only accessed inside the synchronized
     * methods.
     */
    private Map<String, Long> emailNotifyMap = new HashMap<>();
    private IGdprConfigService configService;

    public UserEmailNotifier(IGdprConfigService configService) {
        this.configService = configService;
    }

    public void notifyUserPrivacyAttributesChanged(Map<TemplateParam, Object> params, IUserPrivacyService.NotificationType type) {
        // Sends subject to the cooldown, without forcing.
        notifyUserPrivacyAttributesChanged(params, type, false);
    }

    /**
     * Notify user about changes in his/her privacy attributes
     * @param params template parameters of the notification
     */
    public synchronized void notifyUserPrivacyAttributesChanged(Map<TemplateParam, Object> params) {
        if (sendNotificationEmail(params, IUserPrivacyService.NotificationType.ATTRIBUTES_UPDATED)) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("GDPR (all props) notification e-mail sent to " + params.get(TemplateParam.EMAIL));
            }
        }

    }

    public synchronized void notifyUserPrivacyAttributesChanged(Map<TemplateParam, Object> params, IUserPrivacyService.NotificationType type, boolean forceSend) {
        // USERID must be present and non-null; otherwise this throws before any check or send.
        String principalUID = params.get(TemplateParam.USERID).toString();
        // determine if notification has been sent to this UID within a 'cooling' period
        Long lastSentTime = emailNotifyMap.get(principalUID);
        if (lastSentTime != null) {
            // A send is skipped while the last send for this UID is at or after now minus the
            // cooldown; forceSend bypasses the check. For example, with a cooldown of 60000 ms, a
            // send 30 s after the previous one is skipped.
            if (lastSentTime >= System.currentTimeMillis() - configService.getConfig().getCooldownTime() && !forceSend) {
                LOGGER.trace("GDPR notification e-mail sent recently, skipping send for " + principalUID);
                return;
            } else {
                // An expired or force-bypassed entry is dropped; a new timestamp is stored only if
                // the following send succeeds.
                emailNotifyMap.remove(principalUID); // Remove the expired cooling cycle notification track entry
                LOGGER.trace("Removed expired GDPR notification track entry for " + principalUID);
                if (forceSend) {
                    LOGGER.debug("GDPR notification e-mail force-sent, as e-mail address has been changed");
                }
            }
        }
        // send GDPR notification e-mail
        if (sendNotificationEmail(params, type)) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("GDPR notification e-mail sent to " + params.get(TemplateParam.EMAIL) + " [type: " + type +"]");
            }
            // A deleted user leaves no cooldown entry behind, so the map never holds UIDs for
            // deleted accounts after a successful send.
            if (IUserPrivacyService.NotificationType.DELETED.equals(type)) {
                emailNotifyMap.remove(principalUID);
            } else {
                emailNotifyMap.put(principalUID, System.currentTimeMillis()); // put UID+timestamp into 'cooling' period map
            }
        }

    }

    /**
     * Send GDPR notification e-mail using template and params
     * @param params template parameters of the notification
     * @param type notification type
     * @return true if the e-mail has been sent
     */
    protected boolean sendNotificationEmail(Map<TemplateParam, Object> params, IUserPrivacyService.NotificationType type) {
        try {
            IGdprNotification notificationConfig = configService.getConfig().getNotificationConfig(type);
            Object email = params.get(TemplateParam.EMAIL);
            String userMail = email != null ? email.toString() : null;
            // A missing or disabled notification config and a missing recipient address are all
            // logged as "disabled" and return false, so no cooldown entry is recorded.
            if ( (notificationConfig == null) || (!notificationConfig.isEnabled()) || userMail == null) {
                LOGGER.info("GDPR notification e-mail disabled for type " + type);
                return false;
            }
            SimpleEmail em = new SimpleEmail(userMail, MailUtil.getEmailProperty("dcs.email.address"),
                    notificationConfig.getNotificationSubject(), getTextContent(params, notificationConfig),
                    getHtmlContent(params, notificationConfig));
            boolean emailSent = em.send();
            if (emailSent) {
                LOGGER.info("GDPR notification e-mail sent to " + userMail);
            }
            return emailSent;
        } catch (Exception ex) {
            LOGGER.warn("GDPR notification : sendNotificationEmail failed due to a exception: " + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Get content from template using params
     * @param templateContent template text with placeholders
     * @param params template parameters
     * @return template text with substituted placeholders
     * @throws PortalException
     */
    protected String getContent(String templateContent, Map<TemplateParam, Object> params) throws PortalException {
        String result = templateContent;
        // check if HTML string difference map is required
        boolean isHtml = params.containsKey(TemplateParam.RENDER_HTML);
        // process values in params
        for (Map.Entry<TemplateParam, Object> each: params.entrySet()) {
            // determine the param by known template parameters
            TemplateParam key = each.getKey();
            // Params with an empty placeholder only steer rendering and are never substituted into
            // the template.
            if (!StringTools.isEmpty(key.getPlaceholder())) {
                // get value string
                String value = getStringValue(each.getValue(), isHtml, getInclusionType(params));
                // substitute the token in the template
                result = result.replaceAll(key.getPlaceholder(), Matcher.quoteReplacement(getOrDefault(key, value)));
            }
        }
        return result;
    }

    /**
     * Determine how much data of the changes is included, NONE if not given
     */
    private IGdprConfig.DataInclusionType getInclusionType(Map<TemplateParam, Object> params) {
        IGdprConfig.DataInclusionType result = IGdprConfig.DataInclusionType.NONE;
        Object o = params.get(TemplateParam.INCLUDE_DATA);
        // Only an Integer selects an inclusion type; any other value or a missing entry leaves
        // NONE.
        if (o instanceof Integer) {
            result = IGdprConfig.DataInclusionType.fromInteger((Integer)o);
        }
        return result;
    }

    /**
     * Convert a parameter value to its string form; difference maps are rendered as text or HTML
     */
    private String getStringValue(Object value, boolean htmlContent, IGdprConfig.DataInclusionType inclusionType) {
        if ((!(value instanceof GdprDifferenceMap))) {
            // A null value becomes an empty string, which getOrDefault then swaps for the param's
            // default, for example "user" for USERID.
            return  (value != null) ? value.toString() : "";
        }
        if (htmlContent) {
            // Full attribute data is shown only for inclusion type DATA; any other type passes
            // false.
            return ((GdprDifferenceMap) value).asHtml(IGdprConfig.DataInclusionType.DATA.equals(inclusionType));
        } else {
            return ((GdprDifferenceMap) value).asString(IGdprConfig.DataInclusionType.DATA.equals(inclusionType));
        }
    }

    /**
     * Get plain text content of the notification mail
     * @param params template parameters
     * @param type notification configuration
     * @return plain text content
     */
    protected String getTextContent(Map<TemplateParam, Object> params, IGdprNotification type) throws PortalException, IOException {
        if (params.containsKey(TemplateParam.ADMIN_COPY)) {
            // The admin marker heads the plain-text body, separated from the rendered template by
            // a blank line.
            StringBuilder sb = new StringBuilder(ADMIN_COPY_TEXT);
            sb.append("\n\n").append(getContent(type.getNotificationTextTemplate(), params));
            return sb.toString();
        } else {
            return getContent(type.getNotificationTextTemplate(), params);
        }
    }

    /**
     * Get HTML formatted content of the notification mail
     * @param params template parameters
     * @param type notification configuration
     * @return HTML content
     */
    protected String getHtmlContent(Map<TemplateParam, Object> params, IGdprNotification type) throws PortalException, IOException {
        // Marks the params as HTML rendering by key presence only; the null value is never read.
        // This mutates the caller's map, so it must run after getTextContent in
        // sendNotificationEmail, otherwise the plain-text body would also render difference maps
        // as HTML.
        params.put(TemplateParam.RENDER_HTML, null);
        if (params.containsKey(TemplateParam.ADMIN_COPY)) {
            // For an administrator copy the HTML body is built from the plain-text body (with its
            // header) rather than the HTML template, but RENDER_HTML is already set here, so
            // difference maps inside it come out as HTML.
            return GdprNotification.asHtml(getTextContent(params, type));
        } else {
            return getContent(type.getNotificationHtmlTemplate(), params);
        }
    }

    protected IGdprConfigService getConfigService() {
        return configService;
    }

    private static String getOrDefault(TemplateParam paramDef, String value) {
        return StringTools.isEmpty(value) ? paramDef.getDefaultValue() : value;
    }
}
