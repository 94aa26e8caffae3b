package com.talrero.portal.portlet.wm_emaildeliverer;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.notification.EmailRequisition;
import com.talrero.portal.service.notification.IEmailDeliveryEvent;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.event.BufferingQueue;

import org.slf4j.Logger;

/**
 * email notification deliverer.
 * 
 * This is the singleton. You can retrieve the class instance by calling
 * EmailProcessor.getInstance(). Then, call instance.start() to start 
 * listening for email messages and deliver them to SMTP server. When 
 * server stops, call instance.stop().
 */
class EmailProcessor
{
    /**
     * The logger uses the "notifications" category rather than only the class name.
     */
    private Logger logger = LoggingUtils.getLogger("notifications", getClass());

    // this class is the module (portlet) named as wm_emaildeliverer
    public static final String PORTLET_NAME = "wm_emaildeliverer";

    ////////////////////////////////////////
    // singleton
    ////////////////////////////////////////
    private static EmailProcessor m_singleton = null;
    private EmailProcessor() {}

    /**
     * singleton getter
     */
    static synchronized EmailProcessor getInstance()
    {
        // Creation is lazy and guarded by the static lock so concurrent callers share one
        // instance.
        if (m_singleton == null) m_singleton = new EmailProcessor();
        return m_singleton;
    }

    ////////////////////////////////////////
    // individual email queue
    ////////////////////////////////////////
    private final int BUFFER_FACTOR = 2; // qsize = n_worker * BUFFER_FACTOR
    private final int N_EMAILER = 6; // default number of emailer worker threads

    /** queue for delivering emails to SMTP server, each item is a NotificationEmail obj */
    private BufferingQueue m_emailQueue = null;

    /** workers send emails, each thread has an instance of smtp agent */
    private SmtpWorker[] m_smtpWorkers = null;

    /** default max number of recipients, has bearing on handling groups of recipients */
    private final int MAX_RECIPIENTS = 100;

    ////////////////////////////////////////
    // general email queue, also a sender
    ////////////////////////////////////////

    /** listener for processing general requisition queue */
    private GeneralEmailRequisitionListener m_generalListener = null;

    /**
     * get the named property from wm_emaildeliverer
     */
    private int getPortletPropertyInteger(String name, int default_value)
    {
        int v = default_value;
        try {
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            IPortletInfo info = pp.getPortletInfo(new URI(PORTLET_NAME));
            if (info != null) {
                IPortletPropertyInfo p = info.getPropertyInfo(name);
                if (p != null) {
                    String value = p.getDefaultValue();
                    if (value != null) v = Integer.parseInt(value);
                }
            }
        } catch (Exception ex) {
            logger.warn("EmailNotificationDeliverer.getPortletPropertyInteger(), exception "
                + " getting property: " + name + ": "+ ex.getMessage(), ex);
        }
        return v;
    }

    /**
     * get the named property from wm_emaildeliverer
     */
    private String getPortletProperty(String name, String default_value)
    {
        String v = default_value;
        try {
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            IPortletInfo info = pp.getPortletInfo(new URI(PORTLET_NAME));
            if (info != null) {
                IPortletPropertyInfo p = info.getPropertyInfo(name);
                if (p != null) {
                    String value = p.getDefaultValue();
                    if (value != null) v = value;
                    else logger.debug("value is null for property name" + name);
                }
                else logger.debug("IPortletPropertyInfo is null for property name" + name);
            }
            else logger.debug("IPortletInfo is null for property name " + name);
        } catch (Exception ex) {
            logger.warn("EmailNotificationDeliverer.getPortletProperty(), exception "
                + " getting property: " + name + ": "+ ex.getMessage(), ex);
        }
        return v;
    }

    /**
     * startup method
     */
    synchronized void start(String queue_name)
    {
        try {
            // Each setting falls back to its default when the portlet, the property or its value
            // is missing, or when parsing fails; a non-numeric value is logged and the default of
            // 6 workers is kept.
            int email_worker_pool_size = getPortletPropertyInteger("smtpWorkerPoolSize", N_EMAILER);
            int max_recipients = getPortletPropertyInteger("maxRecipientsPerEmail", MAX_RECIPIENTS);
            String requisition_queue = getPortletProperty("queueName", queue_name);

            // email queue depth = worker count * buffer factor
            m_emailQueue = new BufferingQueue(BUFFER_FACTOR * email_worker_pool_size);

            //
            // spawn off email worker thread pool
            //
            m_smtpWorkers = new SmtpWorker[email_worker_pool_size];
            // A negative pool size makes the array allocation throw, which the catch below logs,
            // so no workers or listener are started.
            for (int i = 0; i < email_worker_pool_size; i++) {
                // worker thread name: "emailagent smtp worker nnn"
                m_smtpWorkers[i] = new SmtpWorker(max_recipients, "emailagent smtp worker " + i);
                m_smtpWorkers[i].start();
            }

            //
            // Listen to the email provider's general email delivery queue
            //
            if (requisition_queue == null) {
                logger.warn("No Email general requisition queue specified for Email Agent");
            }
            else {
                // The listener is created last, so events only arrive once the queue and workers
                // exist.
                m_generalListener = new GeneralEmailRequisitionListener(requisition_queue);
            }
        } catch (Exception e) {
            logger.error("EmailNotificationDeliverer.ctor() - failed: " + e.getMessage(), e);
        }
    }

    /**
     * shutdown method
     */
    synchronized void stop()
    {
        // Clearing the singleton under the class lock matches getInstance's static
        // synchronization, so the next getInstance builds a fresh processor.
        synchronized (this.getClass()) {
            m_singleton = null;
        }

        // brings down all the workers
        if (m_smtpWorkers != null) {
            // Every worker shares one queue, so the first shutdown already stops the queue for
            // all; the loop still marks each worker stopped.
            for (int i = 0; i < m_smtpWorkers.length; i++) {
                if (m_smtpWorkers[i] != null) {
                    m_smtpWorkers[i].shutdown();
                    m_smtpWorkers[i] = null;
                }
            }
            m_smtpWorkers = null;
        }

        // detach general notification events
        if (m_generalListener != null) {
            m_generalListener.stop();
            m_generalListener = null;
        }
    }

    /**
     * smtp worker, each worker pulls email out of the outgoing email
     * queue and delivers them to the SMTP server, one-by-one.
     */
    class SmtpWorker extends Thread
    {
        private EmailClient m_emailClient;
        private boolean m_stop = false;

        SmtpWorker(int max_user)
        {
            this(max_user, "SmtpWorker");
        }

        SmtpWorker(int max_user, String name)
        {
            super(name);
            m_emailClient = new EmailClient(max_user, name);
        }

        @Override
        public void run()
        {
            try {
                while (! m_stop) {
                    // get() blocks until an email is available or the queue is shut down, when it
                    // throws ShutdownException and ends the loop.
                    NotificationEmail mail = (NotificationEmail)m_emailQueue.get();

                    // deliver email
                    m_emailClient.sendMail(mail);
                }
            } catch (BufferingQueue.ShutdownException e) {}

            // clean up
            m_emailClient.shutdown();
            m_emailClient = null;
        }

        public void shutdown()
        {
            // Setting the flag alone would leave a worker blocked in get(); shutting the queue
            // wakes it.
            m_stop = true;
            m_emailQueue.shutdown();
        }
    }


    /**
     * listener for processing the email requisition queue
     */
    class GeneralEmailRequisitionListener implements IEmailDeliveryEvent.IListener
    {
        EmailComposer m_emailComposer = new EmailComposer();

        /** held onto for de-registration */
        String m_queueName = null;

        GeneralEmailRequisitionListener(String queue_name)
        {
            // The same cluster check runs again in stop(), so registration and removal use the
            // same listener list while the cluster mode is unchanged.
            IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);

            // The queue name is kept because the clustered removal needs it.
            m_queueName = queue_name;
            if (cp.isClustered())
                IEmailDeliveryEvent.QueueListeners.add(this, queue_name);
            else
                IEmailDeliveryEvent.Listeners.add(this);
        }

        void stop()
        {
            IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);

            if (cp.isClustered())
                IEmailDeliveryEvent.QueueListeners.remove(this, m_queueName);
            else
                IEmailDeliveryEvent.Listeners.remove(this);
        }    

        // IEmailDeliveryEvent.IListener
        public void onEvent(IEmailDeliveryEvent ev)
        {
            if (logger.isDebugEnabled())
                logger.debug("Got general email requisition: " + ev);

            EmailRequisition email = ev.getEmailRequisition();

            if (logger.isDebugEnabled())
                logger.debug("EmailRequisition: " + email
                    + (email != null ? " To:" + email.getTo() : "")
                    + (email != null ? " Recipients count:" + email.getRecipientCount() : ""));

            // A null requisition is logged and dropped; so is a null result from the composer.
            if (email != null) {
                // process this email
                NotificationEmail notiEmail = m_emailComposer.compose(email);

                if (logger.isDebugEnabled())
                    logger.debug("Queue mail: " + notiEmail);

                // queue it up
                if (notiEmail != null)
                    m_emailQueue.put(notiEmail);
            }
        }
    }

}
