/*
 * An event that exposes its notification bean, plus string constants naming notification,
 * subscription, recipient, subject and from entries.
 */
package com.talrero.event;

import com.talrero.caf.event.ICAFEvent;

public interface ICAFNotificationDeliveryEvent extends ICAFEvent
	{
		String NOTIFICATION_NAME = "notification";
		String SUBSCRIPTION_NAME = "subscription";
		String RECIPIENT_NAME = "recipient";
		String SUBJECT_NAME = "subject";
		String FROM_NAME = "from";
		
		ICAFNotificationBean getCafNotificationBean();
	}
