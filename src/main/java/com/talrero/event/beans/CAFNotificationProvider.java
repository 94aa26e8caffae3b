package com.talrero.event.beans;

import com.talrero.event.ICAFNotificationBean;
import com.talrero.event.impl.CAFNotificationEvent;

public abstract class CAFNotificationProvider
{
	protected ICAFNotificationBean notificationBean;

	/**
	 * Calls into the event system and dispatches the notification bean.
	 */
	public void raise()
	{
		// The bean is sent as it stands; a null bean is passed on unchanged.
		CAFNotificationEvent ev = new CAFNotificationEvent();
		ev.setCafNotificationBean(notificationBean);
		ev.raise();
		
		// Clear this so no other object can use it
		this.notificationBean = null;
	}
}
