/*
 * Emails a user their new one-time-password shared secret as plain text and logs the outcome.
 * notifySecretChanged delegates to sendNotificationEmail, which builds and sends the message and
 * turns any exception into a false result after logging a warning.
 */
package com.talrero.portal.portlet.wm_totpauth.notifications;

import com.talrero.portal.service.notification.SimpleEmail;
import com.talrero.rtl.mail.MailUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailNotifier {
    private static final String NOTIFICATIONSUBJECT    = "One-time Password Shared Secret";

    /**
     * The %s placeholder receives the shared secret verbatim, so the message body carries the
     * secret itself.
     */
    private static final String TEXTCONTENT           = "Please register the following shared secret using the " + 
                                                        "Google Autenthicator application on your mobile phone: %s";
    private static Logger logger      = LoggerFactory.getLogger(EmailNotifier.class);
    
    
    /**
     * Returns nothing to the caller; a failed send shows up only in the warning log, and a
     * successful one only at trace level.
     */
    public void notifySecretChanged(String sharedSecret, String email) {
        if (sendNotificationEmail(sharedSecret, email)) {
            if (logger.isTraceEnabled()) {
                logger.trace("TOTP notification e-mail sent to " + email);
            }
        }
    }

    private boolean sendNotificationEmail(String attr, String userMail) {
        try {
            // The sender address is read from the mail property dcs.email.address on every call,
            // so an exception from that lookup or from building the message also ends in the catch
            // below.
            SimpleEmail em = new SimpleEmail(userMail, MailUtil.getEmailProperty("dcs.email.address")
                                            , NOTIFICATIONSUBJECT, String .format(TEXTCONTENT, attr));

            return em.send();
        } catch (Exception e) {
            logger.warn("Sending TOTP notification email failed due to a exception: " + e.getMessage(), e);
            return false;
        }
    }
}
