/*
 * Describes a serializable, cloneable notification payload that carries its triggering event, its
 * recipients, a view name, subscription and web-app identifiers, and a list of name-to-binding
 * pairs held in the nested NotificationMapping class.
 */
package com.talrero.event;

import com.talrero.caf.event.ICAFEvent;

import java.io.Serializable;
import java.util.List;

public interface ICAFNotificationBean extends Serializable, Cloneable {
	public List<INotificationRecipient> getNotificationRecipients();
	public String getNotificationView();
	public ICAFEvent getEvent();
	public void setEvent(ICAFEvent event);
	public boolean isSupportsSubscription();
	public void setSupportsSubscription(boolean supports);
	public String getSubscriptionID();
	public String getWebAppID();
	public List<NotificationMapping> getNotificationMappings();
	public ICAFNotificationBean clone() throws CloneNotSupportedException;
	
	public static class NotificationMapping implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Both fields are public and mutable, and the no-argument constructor leaves them null.
		 */
		public String name;
		public String binding;
		
		public NotificationMapping()
		{
		}
		
		public NotificationMapping(String name, String binding)
		{
			this.name = name;
			this.binding = binding;
		}
	}

}
