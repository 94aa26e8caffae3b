/*
 * Holds the data for one notification through plain getters and setters with no checks:
 * recipients, view name, event, web application ID, subscription flag and ID, and a list of
 * NotificationMapping entries. clone gives a copy with an empty recipient list and its own copy of
 * the mappings list, while every other field is shared with the original.
 */
package com.talrero.event.beans;

import com.talrero.caf.event.ICAFEvent;
import com.talrero.event.ICAFNotificationBean;
import com.talrero.event.INotificationRecipient;

import java.util.ArrayList;
import java.util.List;

public abstract class CAFNotificationBean implements ICAFNotificationBean
{
	private static final long serialVersionUID = 1L;

    /**
     * Starts empty rather than null, but setNotificationRecipients can replace it with any list,
     * including null.
     */
    private List<INotificationRecipient> notificationRecipients = new ArrayList<INotificationRecipient>();
	
	private String notificationView;
	
	private ICAFEvent cafEvent;
	
	private boolean supportsSubscription;
	
	private String subscriptionID;
	
	private String webAppID;
	
	/**
	 * Package-private and has no setter, so callers add entries through the list that
	 * getNotificationMappings returns.
	 */
	List<NotificationMapping> notificationMappings = new ArrayList<NotificationMapping>();
   
    public CAFNotificationBean()
    {
	}
    
    public CAFNotificationBean(String notificationView, String webAppID)
    {
        this.notificationView = notificationView;
        this.webAppID = webAppID;
    }

    public List<INotificationRecipient> getNotificationRecipients()
    {
        return notificationRecipients;
    }

    public void setNotificationRecipients(List<INotificationRecipient> notificationRecipients)
    {
        this.notificationRecipients = notificationRecipients;
    }
    
    public String getNotificationView()
    {
        return notificationView;
    }

    public void setNotificationView(String notificationView)
    {
        this.notificationView = notificationView;
    }

    public ICAFEvent getEvent()
    {
        return cafEvent;
    }
    
    public void setEvent(ICAFEvent ev)
    {
        this.cafEvent = ev;
    }

    public boolean isSupportsSubscription()
    {
        return supportsSubscription;
    }

    public void setSupportsSubscription(boolean supportsSubscriptions)
    {
        this.supportsSubscription = supportsSubscriptions;
    }

    public String getWebAppID()
    {
    	return webAppID;
    }

    public void setWebAppID(String webAppID)
    {
    	this.webAppID = webAppID;
    }
    
    public List<NotificationMapping> getNotificationMappings()
    {
        return notificationMappings;
    }
    
    public String getSubscriptionID()
    {
    	return subscriptionID;
    }
    
    public void setSubscriptionID(String subscriptionID)
    {
    	this.subscriptionID = subscriptionID;
    }
    
    public ICAFNotificationBean clone() throws CloneNotSupportedException
    {
        CAFNotificationBean clone = (CAFNotificationBean) super.clone();
        // Recipients are not carried over, so each clone starts with no recipients.
        clone.notificationRecipients = new ArrayList<INotificationRecipient>();
        // A new list that holds the same NotificationMapping objects, so adding to or removing
        // from the clone's list leaves the original's list unchanged.
        clone.notificationMappings = new ArrayList<NotificationMapping>(this.notificationMappings);
        return clone;
    }
    
}
