package com.talrero.portal.portlet.wm_emaildeliverer;

import com.talrero.portal.service.notification.delivery.impl.NotificationDelivererInitializer;

/**
 * Email deliverer initializer
 * called by Emaildeliverer.init()
 */
public class EmailProcessorInitializer extends NotificationDelivererInitializer
{
    /**
    * stop the deliverer
    */
    protected void stopDeliverer()
    {
        // getInstance creates a new processor if none exists, so stopping before starting works on
        // an empty instance and does nothing.
        EmailProcessor.getInstance().stop();
    }

    /**
     * start the deliverer
     */
    protected void startDeliverer(String queue_name)
    {
        // Calling start twice on the same instance replaces the queue and worker array without
        // stopping the earlier workers.
        EmailProcessor.getInstance().start(queue_name);
    }

}
