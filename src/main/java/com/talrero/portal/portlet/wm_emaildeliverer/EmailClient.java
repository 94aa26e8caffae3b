/*
 * Sends composed notification e-mails over SMTP through one transport kept per client instance,
 * reconnecting and resending when an attempt fails. sendMail first reloads the mail settings when
 * a mail-configuration event has set the reload flag. It then builds a multipart/alternative
 * message from the NotificationEmail and hands it to _sendMessage, which connects lazily through
 * connect() and calls itself with a growing retry count after each failure. close() discards the
 * transport and session together, and the next connect() takes a new session from the next
 * load-balanced host in turn. The transport and connection callbacks only log; timing and
 * recipient counters build up across calls and are logged at debug level.
 */
package com.talrero.portal.portlet.wm_emaildeliverer;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.portlet.wm_emaildeliverer.resources.EmaildelivererResources;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.statistics.ServiceTime;
import com.talrero.rtl.mail.MailDataSource;
import com.talrero.rtl.mail.MailUtil;
import com.talrero.rtl.mail.event.IMailUtilEvent;
import com.talrero.rtl.msg.jms.Counter;
import com.talrero.rtl.util.MimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.slf4j.Logger;

/**
 * Implements an SMTP client with a single, private connection to the
 * SMTP host. Implements error recovery by re-sending messages that
 * failed.
 *
 */
class EmailClient implements IMailUtilEvent.IListener, TransportListener, ConnectionListener
{
    private Logger logger = LoggingUtils.getLogger("notifications", getClass());

    /**
     * MIME subtype for the message body, so the text and HTML parts are alternative renderings of
     * one content rather than separate parts.
     */
    private static final String ALTERNATE = "alternative";
    private String m_name;
    private Session m_mailSession = null;
    private Transport m_transport = null;
    private Address m_from = null;
    /**
     * Used as the TO header when the mail has no To string; it stays null when the resource lookup
     * in the constructor fails, and then no TO header is set.
     */
    private Address m_nondisclosed = null;     // set for emails with only a TO field
    /**
     * When positive, limits the recipient range requested from the mail to getRecipients(0,
     * m_maxRecipients - 1); zero or less sends to every recipient.
     */
    private int m_maxRecipients;

    /**
     * Measures each whole sendMail call, including message composition and all retries.
     */
    private ServiceTime m_serviceTime = new ServiceTime();
    /**
     * Measures the transport part of each send attempt.
     */
    private ServiceTime m_smtpTime = new ServiceTime();
    /**
     * Accumulates the recipient count of every mail handed to the transport, for count, sum,
     * average and max statistics.
     */
    private Counter m_recipientStatistics = new Counter();

    // retry settings
    private int m_retrySendCount = 1;   // default number of retries on network and smtp errors

    // To balance load across mail servers starting index.
    private int hostIndex = 0;

    // set to true on construct, so on first use the mail settings are loaded for the session.
    private volatile boolean m_property_reload_needed = true;

    /**
     * No session is opened here; the reload flag starts out true, so the first sendMail loads the
     * mail properties and creates the session.
     */
    public EmailClient(int maxRecipients, String name)
    {
        m_name = name;
        m_maxRecipients = maxRecipients;

        // Registering makes configuration events reach onEvent; the listener list keeps this
        // client until shutdown() removes it.
        IMailUtilEvent.Listeners.add(this);

        // we only need the non-disclosed address for email handler type
        // notifications which have only a TO field.

        try
        {
        	IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            IMessageInfo mi = gp.getMessageInfo(EmaildelivererResources.class, "POP.012.0001.wm_emaildeliverer", null);
            // Builds a placeholder address with an empty address part and the localized resource
            // text as its personal name, shown as the TO header when no To string is given.
            m_nondisclosed = new InternetAddress("", mi.getDefaultMessage(false));
        }
        catch (Exception e)
        {
            // use in lieu of nondisclosed message text if this fails.
            m_nondisclosed = null;
        }
    }

    /**
     * Releases the SMTP connection if the client is collected without shutdown() having been
     * called.
     */
    @Override
	protected void finalize()
    {
        close();
    }

    /**
     * Closes the connection first, then stops configuration events from flagging further reloads
     * on this client.
     */
    public void shutdown()
    {
        close();
        IMailUtilEvent.Listeners.remove(this);
    }

    /**
     * Drops both the transport and the session, so the next connect() builds a new session and
     * moves on to the next load-balanced host.
     */
    private void close()
    {
        if (m_transport != null)
        {
            // Errors from closing are ignored because the transport is discarded either way.
            if (m_transport.isConnected())
                try { m_transport.close(); } catch (Exception e) { }

            // transport must not be reused, must be thrown away
            // and replaced.
            m_transport = null;
        }

        // A null session makes connect() call createSmtpSession, which advances hostIndex.
        m_mailSession = null;
    }

    /**
     * Allocates a smtp host to use based on load balancing algorithm.
     */
    private void createSmtpSession()
    {
        // Picks hosts round-robin: with three hosts, successive calls use indexes 0, 1 and 2, and
        // the fourth call finds hostIndex at 3 and wraps it back to 0.
        String smtpHost = null;
        String[] smtpHosts = MailUtil.getSmtpLoadBalancedHosts();

        if (smtpHosts.length > 0)
        {
            // The retry limit becomes the host count. This method also runs from connect() after
            // each close, so when a host list exists it replaces any retry count read from
            // smtp.sendmail.retryCount.
            m_retrySendCount = smtpHosts.length;
            if (hostIndex >= smtpHosts.length)
                hostIndex = 0;
            smtpHost = smtpHosts[hostIndex++];
        }
        else
        {
            // With no load-balanced list, the single configured SMTP host is used every time.
            smtpHost = MailUtil.getsmtpHost();
        }

        m_mailSession = MailUtil.getNewSession(smtpHost);
    }

    /**
     * The order matters: close the old connection, create the new session, resolve the sender,
     * then read the configured retry count so that it overrides the host count just set by
     * createSmtpSession.
     */
    private void loadMailProperties()
    {
        // this method resets all properties, so close the current mail transport and session now.
        close();

        //Get new session based on load balancing algorithm.
        createSmtpSession();

        logger.debug("EmailAgent EmailClient on thread " + Thread.currentThread().getName() + " reloading mail properties");

        String senderName = MailUtil.getEmailProperty("dcs.email.from");
        // Fallbacks are used when the sender name or address property is absent.
        if (senderName == null) senderName = "webMethods Portal";
        String senderAddress = MailUtil.getEmailProperty("dcs.email.address");
        if (senderAddress == null) senderAddress = "unspecified";

        try
        {
            // The two-argument constructor only throws when the personal name cannot be encoded;
            // in that case a fixed postmaster sender is used instead.
            m_from = new InternetAddress(senderAddress, senderName);
        }
        catch (UnsupportedEncodingException ex)
        {
            logger.warn("EmailClient.ctor(), bad portal email address, name:" + senderName + ", addr:" + senderAddress, ex);

            try
            {
                m_from = new InternetAddress("postmaster", "NISPORTAL");
            }
            catch (Exception ignore) { }
        }

        // Logged at info level but only when debug logging is enabled.
        if (logger.isDebugEnabled()) logger.info("EmailAgent::EmailClient  - portal sender is " + m_from.toString());

        String retryCount = MailUtil.getEmailProperty("smtp.sendmail.retryCount");
        // A non-numeric value throws NumberFormatException out of sendMail; since the reload flag
        // was already cleared, the next call does not reload again.
        if (retryCount != null) m_retrySendCount = Integer.parseInt(retryCount);
    }

    /**
     * Only sets the volatile flag; the reload itself runs on the sending thread during the next
     * sendMail, so the transport is never touched from the event thread.
     */
    public void onEvent(IMailUtilEvent ev)
    {
        // flag for reload of mail properties.

        m_property_reload_needed = true;
    }

    public void sendMail(NotificationEmail mail)
    {
        // optimized check for reload mail properties after an event is sent
        // causing properties to be reloaded. This also causes the EmailClient
        // to close current SMTP connection and reopen a new connection.
        // Transports and mail sessions must not be reused.

        if (m_property_reload_needed)
        {
            // Clearing the flag before loading means an event that arrives during the load sets it
            // again and triggers another reload on the next send, rather than being lost.
            m_property_reload_needed = false;

            loadMailProperties();
        }

        m_serviceTime.start();

        // A null mail, or one with neither recipients nor a To string, is skipped, but the service
        // timer still stops below.
        if (null != mail && (mail.recipientCount() > 0 || mail.getTo() != null))
        {
            m_recipientStatistics.add(mail.recipientCount());

            // composeMailMessage returns null on any failure, and _sendMessage then does nothing.
            Message message = composeMailMessage(mail);
            ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
            try
            {

                // Lookups made while sending that use the thread context class loader resolve
                // against the loader that loaded Session. The caller's loader is restored in
                // finally even if sending throws.
                Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
                _sendMessage(mail, message, 0);
            }
            finally
            {
                Thread.currentThread().setContextClassLoader(oldCL);
            }
        }

        m_serviceTime.end();

        if (logger.isDebugEnabled())
        {
            logger.debug(m_name + ".sendMail(), averages: service time = " + m_serviceTime.getServiceTime_ms() + "ms, smtp time = " + m_smtpTime.getServiceTime_ms() + "ms");
            logger.debug(m_name + ".sendMail(), recipient statistics: emails = " + m_recipientStatistics.count() + ", recipients: total = " + m_recipientStatistics.sum() + ", average = " + m_recipientStatistics.average() + ", max = " + m_recipientStatistics.max());
        }
    }

    /**
     * Retries by calling itself with retryCount + 1 while retryCount <= m_retrySendCount. With a
     * limit of 3, attempts run with retryCount 0 through 4, five in all, before giving up.
     */
    private void _sendMessage(NotificationEmail mail, Message message, int retryCount)
    {
        if (message != null)
        {
            if (connect())
            {
                try
                {
                    m_smtpTime.start();
                    int n_recipients = mail.recipientCount();
                    if (n_recipients > 0)
                    {
                        Address[] recipients = mail.getRecipients();

                        // Caps the recipients handed to the transport when a limit is configured.
                        if (m_maxRecipients > 0)
                        {
                            recipients = mail.getRecipients(0, m_maxRecipients - 1);
                        }

                        logger.debug("Sending to recipients: " + ListTools.listToString(Arrays.asList(recipients)));
                        m_transport.sendMessage(message, recipients);
                    }
                    else
                    {
                        // With no recipient list, delivery goes to the TO header of the composed
                        // message, which was parsed from the mail's To string in
                        // composeMailMessage.
                        boolean discarded = true;
                        if (mail.getTo() != null)
                        {
                            Address any_to[] = message.getRecipients(Message.RecipientType.TO);

                            // If the To string could not be parsed, the message has no usable TO
                            // header and is discarded with a warning.
                            if (any_to != null && any_to.length != 0)
                            {
                                logger.debug("EmailAgent, no recipients, but has to field, send message that way");
                                m_transport.sendMessage(message, any_to);
                                discarded = false;
                            }
                        }

                        if (discarded)
                            logger.warn("No To: or Recipients found on email, discarded");
                    }
                }
                catch (MessagingException mex)
                {
                    logger.warn("EmailClient.sendMail(), unexpected exception " + mex.getMessage(), mex);

                    // Closing before the retry discards the failed transport and session, so the
                    // next attempt reconnects, possibly to a different host.
                    if (retryCount <= m_retrySendCount)
                    {
                        logger.warn("Resending retryCount = " + retryCount);

                        close();

                        m_smtpTime.end();
                        _sendMessage(mail, message, retryCount + 1);
                    }
                    else
                    {
                        logger.warn("EmailClient.sendMail(), failed to send message, retry count exceeded: " + retryCount);
                    }
                }
                catch (Exception ex)
                {
                    // Failures that are not MessagingException are logged without a retry.
                    logger.warn("EmailClient.sendMail(), unexpected exception " + ex.getMessage(), ex);
                }
                finally
                {
                    m_smtpTime.end();
                }
            }
            else
            {
                // Connection failures take the same retry path as send failures.
                if (retryCount <= m_retrySendCount)
                {
                    logger.warn("Resending retryCount = " + retryCount);

                    close();

                    m_smtpTime.end();
                    _sendMessage(mail, message, retryCount + 1);
                }
                else
                {
                    logger.warn("EmailClient.sendMail(), failed to send message, retry count exceeded: " + retryCount);
                }
            }
        }
    }

    /**
     * Builds the From and TO headers, the sent date, the Q-encoded subject, and a text and/or HTML
     * body. Any exception is logged and yields null, which drops the mail.
     */
    private Message composeMailMessage(NotificationEmail mail)
    {
        // composes a message with a text and/or html body as alternatives.
        try
        {
            Message message = MailUtil.getBlankMessage(m_mailSession);

            // Converts the system encoding to its MIME charset name, which is used for the subject
            // and both body parts.
            String charset = MimeUtility.mimeCharset(StringTools.SYSTEM_ENCODING);
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            // Both body parts are tagged with the portal's default locale as their content
            // language.
            String [] language = new String[] { gp.getDefaultLocale().toString() };

            Address addr = m_from;
            String s = mail.getFrom();

            // A custom sender is parsed first, then rebuilt with the system encoding so its
            // personal name is encoded in that charset. If parsing fails, the portal sender m_from
            // is kept.
            if (StringTools.notEmpty(s))
            {
                try
                {
                    addr = new InternetAddress(s);
                    // decodes personal
                    addr = new InternetAddress(((InternetAddress)addr).getAddress(), ((InternetAddress)addr).getPersonal(), StringTools.SYSTEM_ENCODING);
                } catch (Exception ex) { logger.debug("Error on parsing email address of " + s + ", exception: " + ex.getMessage(), ex); }
            }

            message.setFrom(addr);

            addr = m_nondisclosed;
            s = mail.getTo();
            if (s != null)
            {
                try
                {
                    // Check recipient count whether email has only To field or not
                    // If there are multiple recipients for this email
                    // use the To string as both address and personal name,
                    // otherwise provide the mail.getTo() string as first parameter to InternetAddress
                    if(mail.recipientCount() == 0)
                        addr = new InternetAddress(s);
                    else
                        addr = new InternetAddress(s, s);
                } catch (Exception ex) { addr = null;}
            }

            // either nondisclosed string is used or NULL is set here to force the use of recipients.

            if (addr != null)
            {
                message.setRecipient(Message.RecipientType.TO, addr);
            }

            message.setSentDate(new Date());

            // subject is Q-encoded in the mail charset.

            message.setSubject(MimeUtility.encodeWord(mail.getSubject(), charset, "Q"));

            // The text part is added before the HTML part; under multipart/alternative
            // conventions, readers prefer the last part they can display.
            MimeMultipart messageBody = new MimeMultipart(ALTERNATE);

            String plain_text = mail.getTextBody();

            // if there is a plain text part, then add it as a body part.

            if (plain_text != null && plain_text.length() != 0)
            {
                MimeBodyPart textBodyPart = new MimeBodyPart();
                String contentType = MimeUtil.setEncoding("text/plain", charset);
                textBodyPart.setDataHandler(new DataHandler(new MailDataSource(plain_text, contentType)));
                textBodyPart.setContentLanguage(language);
                // content type is left as text/plain

                messageBody.addBodyPart(textBodyPart);
            }

            String html_text = mail.getHtmlBody();

            // if there is an html part, then add it as a body part.

            if (html_text != null && html_text.length() != 0)
            {
                MimeBodyPart htmlBodyPart = new MimeBodyPart();
                String contentType = MimeUtil.setEncoding("text/html", charset);

                htmlBodyPart.setDataHandler(new DataHandler(new MailDataSource(html_text, contentType)));
                htmlBodyPart.setContentLanguage(language);

                messageBody.addBodyPart(htmlBodyPart);
            }

            message.setContent(messageBody);
            // Updates the message headers from the content set above before the message is sent.
            message.saveChanges();

            return message;
        }
        catch (Exception ex)
        {
            logger.warn("EmailClient.composeMailMessage(), exception: " + ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * Lazily creates the session and transport when they are missing, then opens the connection if
     * needed. It returns whether the transport is connected; errors are logged and give false
     * rather than propagating.
     */
    private boolean connect()
    {
        if (m_transport == null)
        {
            if (m_mailSession == null)
            {
                createSmtpSession();
            }

            if (m_mailSession != null)
            {
                try
                {
                    // a mock transport, if configured, takes precedence over the session's transport
                    m_transport = MailUtil.getMockTransport();

                    // A configured mock transport replaces the session's own transport, typically
                    // so tests can capture mail.
                    if( m_transport == null )
                    {
                        m_transport = m_mailSession.getTransport();
                    }

                    // Listeners are added once per new transport; the old transport is dropped in
                    // close(), never reused.
                    m_transport.addTransportListener(this);
                    m_transport.addConnectionListener(this);
                }
                catch (NoSuchProviderException ex)
                {
                    logger.error("EmailAgent:EmailClient.connect(), cannot get email transport, NoSuchTransportProviderException: " + ex.getMessage(), ex);
                }
                catch (Exception ex)
                {
                    logger.error("EmailAgent:EmailClient.connect(), unexpected exception: " + ex.getMessage(), ex);
                }
            }
        }

        if (m_transport != null)
        {
            // An already open connection is reused across sends.
            if (m_transport.isConnected())
                return true;

            try
            {
            	// connect() to open the connection
                m_transport.connect();
            }

            catch (Exception ex)
            {
                logger.error("EmailAgent:EmailClient.connect(), exception: " + ex.getMessage(), ex);
            }

            // on return, the client may or may not be connected.

            return m_transport.isConnected();
        }

        return false;
    }

    // MAIL TRANSPORT LISTENER

     public void messageDelivered(TransportEvent ev) { onMessageDeliveryEvent(ev); }

    public void messageNotDelivered(TransportEvent ev) { onMessageDeliveryEvent(ev); }

     public void messagePartiallyDelivered(TransportEvent ev) { onMessageDeliveryEvent(ev); }

    /**
     * Logs invalid and unsent addresses at warn level and a sent/unsent/invalid summary at debug
     * level; it does not affect retries.
     */
    private void onMessageDeliveryEvent(TransportEvent ev)
    {
        if (logger.isWarnEnabled())
        {
            Address[] addrs = ev.getInvalidAddresses();
            int n_invalid = addrs == null ? 0 : addrs.length;

            if (n_invalid != 0)
                logger.warn("EmailAgent:EmailClient.onMessageDeliveryEvent(), the following " + n_invalid + " email addresses are invalid: " + listOfAddresses(addrs));

            addrs = ev.getValidUnsentAddresses();
            int n_unsent = addrs == null ? 0 : addrs.length;

            if (n_unsent != 0)
                logger.warn("EmailAgent:EmailClient.onMessageDeliveryEvent(), the following " + n_unsent + " email addresses are valid but email was not delivered: " + listOfAddresses(addrs));

            if (logger.isDebugEnabled())
            {
                addrs = ev.getValidSentAddresses();
                int n_sent = addrs == null ? 0 : addrs.length;
                logger.debug("EmailAgent:EmailClient.onMessageDeliveryEvent(), event type=" + ev.getType() + ", " + n_sent + " delivered, " + (n_unsent) + " undelivered, " + n_invalid + " bad addresses");
            }
        }
    }

    private String listOfAddresses(Address[] addrs)
    {
        if (addrs != null && addrs.length != 0)
        {
            StringBuffer buf = new StringBuffer();

            // Lists at most 10 addresses; for example, 13 addresses give ten entries followed by
            // "... (3 more addresses omitted)".
            int n = Math.min(addrs.length, 10);

            for (int i=0; i<n; i++)
            {
                if (i != 0) buf.append(", ");
                buf.append(addrs[i].toString());
            }

            if (n < addrs.length)
                buf.append(" ... (").append(addrs.length-n).append(" more addresses omitted)");

            return buf.toString();
        }

        return "";
    }

    // CONNECTION LISTENER

    public void opened(ConnectionEvent ev)
    {
        // Describes the server using the current transport's toString.
        if (logger.isInfoEnabled())
            logger.info("EmailAgent:EmailClient.opened(), connected to SMTP server " + m_transport.toString());
    }

    public void disconnected(ConnectionEvent ev)
    {
        if (logger.isInfoEnabled())
            logger.info("EmailAgent:EmailClient.disconnected(), connection to SMTP server lost" + m_transport.toString());
    }

    public void closed(ConnectionEvent ev)
    {
        // intentionally left blank.
    }
}
