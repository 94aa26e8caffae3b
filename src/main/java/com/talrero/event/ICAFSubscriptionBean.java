package com.talrero.event;

import com.talrero.portal.PortalException;

import java.io.Serializable;
import java.util.List;

/**
 * Defines the subscription event interface. In CAF terms, a subscription defines a standing notification
 * request. In other words, a set of qualifying parameters  describing the event criteria for the 
 * subscription as well as the interface to use when a notification qualifies. This qualification criteria
 * and the notifications receipt mechanism are defined bean and interface type.
 *
 */
public interface ICAFSubscriptionBean extends Serializable
{
	/**
	 * A subscription is matched against each notification bean; match may throw PortalException.
	 */
	String getSubscriptionView();
	boolean match( ICAFNotificationBean cafNotificationBean ) throws PortalException;
	List<INotificationRecipient> getNotificationRecipients();
	SerializationInfo getSerializationInfo();
	
	/**
	 * Carries just the IDs of a subscription and its web application when it is serialized.
	 */
	public static class SerializationInfo implements Serializable
	{
		/**
		 * Both IDs stay null until set.
		 */
		private String subscriptionID, webAppID;
		
		public String getWebAppID()
		{
			return webAppID;
		}
		
		public void setWebAppID(String webAppID)
		{
			this.webAppID = webAppID;
		}
		
		public String getSubscriptionID()
		{
			return subscriptionID;
		}
		
		public void setSubscriptionID(String subscriptionID)
		{
			this.subscriptionID = subscriptionID;
		}	
	}
}
