/*
 * Portlet bean that plugs the email deliverer into portal initialization and exposes its three
 * settings as string properties; init and shutdown both go through one EmailProcessorInitializer.
 */
package com.talrero.portal.portlet.wm_emaildeliverer;

import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

public class Emaildeliverer extends JspPortletBean implements IInitializable
{
    /**
     * These keys are the same strings EmailProcessor.start passes to its property lookups.
     */
    public static final String PROPERTY_SMTPWORKERPOOLSIZE = "smtpWorkerPoolSize";
    public static final String PROPERTY_MAXRECIPIENTSPEREMAIL = "maxRecipientsPerEmail";
    public static final String PROPERTY_QUEUENAME = "queueName";

    protected EmailProcessorInitializer initializer = null;
    
    public void init( IComponentData data , String phase) throws InitializationException
    {
        // Each call replaces the previous initializer, so shutdown reaches only the most recent
        // one.
        initializer = new EmailProcessorInitializer();
        initializer.init(data, phase);
    }
    
    public void shutdown()
    {
        if (initializer != null) {
            initializer.shutdown();
        }
    }

    public String getSmtpWorkerPoolSize()
    {
        // Returns null when unset; EmailProcessor parses it to an int and falls back to its
        // default if parsing fails.
        return getPropertyAsString(PROPERTY_SMTPWORKERPOOLSIZE, null);
    }

    public void setSmtpWorkerPoolSize(String value)
    {
        setProperty(PROPERTY_SMTPWORKERPOOLSIZE, value);
    }

    public String getMaxRecipientsPerEmail()
    {
        return getPropertyAsString(PROPERTY_MAXRECIPIENTSPEREMAIL, null);
    }

    public void setMaxRecipientsPerEmail(String value)
    {
        setProperty(PROPERTY_MAXRECIPIENTSPEREMAIL, value);
    }

    public String getQueueName()
    {
        return getPropertyAsString(PROPERTY_QUEUENAME, null);
    }

    public void setQueueName(String value)
    {
        setProperty(PROPERTY_QUEUENAME, value);
    }
}
