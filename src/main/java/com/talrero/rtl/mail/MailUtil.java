package com.talrero.rtl.mail;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.rtl.mail.event.IMailUtilEvent;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mail settings and sessions. A setting is read from the system properties, else from
 * config:/email.properties (read again after an IMailUtilEvent). Settings: smtp.host (default
 * localhost), smtp.host.loadbalanced (comma separated hosts used in turn), smtp.user and
 * smtp.password (may be encrypted) for SMTP authentication, smtp.transport.mock (a Transport
 * class used instead of SMTP, e.g. for tests), any mail.* JavaMail property, and the sender and
 * retry settings read by the callers (dcs.email.from, dcs.email.address, admin.email.address,
 * smtp.sendmail.retryCount).
 */
public class MailUtil {

    private static final Logger logger = LoggerFactory.getLogger(MailUtil.class);

    public static final String CONFIG_LOCATION = "config:/email.properties";

    private static volatile Properties s_props;

    static {
        IMailUtilEvent.Listeners.add(new IMailUtilEvent.IListener() {
            @Override
            public void onEvent(IMailUtilEvent ev) {
                s_props = null;
            }
        });
    }

    private static Properties getProperties() {
        Properties props = s_props;
        if (props == null) {
            try {
                props = FileUtil.loadPropertiesFile(CONFIG_LOCATION);
            } catch (IOException | RuntimeException e) {
                logger.warn("Cannot read " + CONFIG_LOCATION + ": " + e);
                props = new Properties();
            }
            s_props = props;
        }
        return props;
    }

    public static String getEmailProperty(String name) {
        String value = System.getProperty(name);
        return value != null ? value : getProperties().getProperty(name);
    }

    public static String getsmtpHost() {
        String host = getEmailProperty("smtp.host");
        if (StringTools.isEmpty(host))
            host = getEmailProperty("mail.smtp.host");
        return StringTools.isEmpty(host) ? "localhost" : host.trim();
    }

    /**
     * The hosts to use in turn; empty when load balancing is not configured.
     */
    public static String[] getSmtpLoadBalancedHosts() {
        List<String> hosts = StringTools.getListFromCsv(getEmailProperty("smtp.host.loadbalanced"));
        return hosts.toArray(new String[hosts.size()]);
    }

    /**
     * A new mail session for the SMTP host, with the configured mail.* properties and
     * authentication.
     */
    public static Session getNewSession(String smtpHost) {
        Properties props = new Properties();
        for (String key : getProperties().stringPropertyNames()) {
            if (key.startsWith("mail."))
                props.setProperty(key, getProperties().getProperty(key));
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("mail."))
                props.setProperty(key, System.getProperty(key));
        }
        props.setProperty("mail.transport.protocol", props.getProperty("mail.transport.protocol", "smtp"));
        props.setProperty("mail.smtp.host", smtpHost);
        final String user = getEmailProperty("smtp.user");
        if (StringTools.isEmpty(user))
            return Session.getInstance(props);
        props.setProperty("mail.smtp.auth", "true");
        String password = getEmailProperty("smtp.password");
        try {
            password = CipherUtil.decrypt(password);
        } catch (Exception e) {
            logger.warn("Cannot decrypt smtp.password: " + e);
        }
        final String pw = password == null ? "" : password;
        return Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, pw);
            }
        });
    }

    public static Message getBlankMessage(Session session) {
        return new MimeMessage(session);
    }

    /**
     * The transport named by smtp.transport.mock, or null when none is configured.
     */
    public static Transport getMockTransport() throws Exception {
        String cls = getEmailProperty("smtp.transport.mock");
        if (StringTools.isEmpty(cls))
            return null;
        Session session = getNewSession(getsmtpHost());
        return (Transport) ObjectUtil.getClass(cls.trim()).getConstructor(Session.class, URLName.class)
                .newInstance(session, new URLName("smtp", getsmtpHost(), -1, null, null, null));
    }
}
