package com.talrero.event;

import java.util.Locale;

/**
 * <p>
 * This interface defines a recipient for a notification action. A given recipient can be single user or group. 
 * </p>
 *
 */
public interface INotificationRecipient 
{
	public DeliveryType getDeliveryType();
	public void setDeliveryType(DeliveryType deliveryType);
	/**
	 * Calculated values are derived for delivery and kept apart from the raw email and folder set
	 * below.
	 */
	public String[] getCalculatedEmails();
	public String getCalculatedDeliveryFolder();
	public Locale getLocale();
	public String getEmail();
	public void setEmail( String email );
	public String getPrincipalID();
	public void setPrincipalID( String identifier );
	/**
	 * Gets the folder ID where the generated content item will be put.
	 *
	 * @return The folder ID
	 */
	public String getFolderID();
	void setFolderID(String identifier);
	
	public ICAFSubscriptionBean getSubscriptionBean();
	public void setSubscriptionBean( ICAFSubscriptionBean cafSubscriptionBean );
}
