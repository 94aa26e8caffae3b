/*
 * Delivers alert events to users by e-mail through one shared instance. An initializer gets the
 * instance and calls start, which registers it as a queue listener on the named queue when
 * clustered, or as a local listener otherwise. stop undoes that same registration using the queue
 * name and mode that start saved. Each event whose delivery methods carry the e-mail bit becomes a
 * SimpleEmail that is sent, and any failure is only logged.
 */
package com.talrero.portal.service.notification.delivery.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.event.IAlertEvent;
import com.talrero.portal.service.notification.SimpleEmail;

import org.slf4j.Logger;

/**
 * Listener for alert events, delivers them to a user.
 * It's a singleton.
 */
public class AlertNotificationDeliverer implements IAlertEvent.IListener {
	
    private Logger logger      = LoggingUtils.getLogger("notifications", getClass());

    private static AlertNotificationDeliverer m_singleton = null;
    private String m_queueName = null;
    private boolean m_isClustered;

    private AlertNotificationDeliverer() {}

	static synchronized AlertNotificationDeliverer getInstance() {
		if (m_singleton == null) { m_singleton = new AlertNotificationDeliverer(); }
		return m_singleton;
	}

	void start(String queue_name, boolean isClustered) {
		m_isClustered = isClustered;
		m_queueName = queue_name;
		if (m_isClustered) {
			IAlertEvent.QueueListeners.add(this, queue_name);
		}
		else {
			IAlertEvent.Listeners.add(this);
		}
		setup();
	}

	void stop() {
		if (m_isClustered) {
			IAlertEvent.QueueListeners.remove(this, m_queueName);
		}
		else {
			IAlertEvent.Listeners.remove(this);
		}
	} 

	void setup() {
	}

	public void onEvent(IAlertEvent ev) {
        // bit 1 of the delivery methods selects e-mail delivery
        if ((ev.getDeliveryMethods() & 1) == 1) {
        	sendEmailAlert(ev);
        }
	}

	private void sendEmailAlert(IAlertEvent ev) {
		try {
			// The null second argument is cast to String so that its static type fixes which
			// constructor overload is chosen.
			SimpleEmail em = new SimpleEmail(ev.getPrincipalId(), (String) null, ev.getSubject(), ev.getTextBody(), ev.getHtmlBody());
			if ( !em.send() ) {
				logger.warn("AlertNotifiicationDeliverer, email alert send failed");
			}
		}
		catch (Exception e) {
			logger.warn("sendEmalAlert failed due to a exception: " + e.getMessage(), e );
		}
	}

}
