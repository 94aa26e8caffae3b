package com.talrero.event.beans;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.dir.GroupModel;
import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.data.dir.RoleModel;
import com.talrero.caf.faces.data.dir.UserModel;
import com.talrero.caf.faces.data.pubsub.SubscriptionContentProvider;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.event.ICAFSubscriptionBean;
import com.talrero.event.INotificationRecipient;
import com.talrero.event.impl.helpers.CAFSubscriptionHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

/**
 * Subscription content provider that saves a CAF subscription bean alongside the basic
 * subscription.
 */
public abstract class CAFSubscriptionProvider extends SubscriptionContentProvider
{
	/**
	 * Serialization version
	 */
	private static final long serialVersionUID = 1L;
	
	protected ICAFSubscriptionBean subscriptionBean;
	
	protected String webAppID;

	/**
	 * Constructor
	 */
	protected CAFSubscriptionProvider()
	{
	}
	
	/**
	 * Constructor for a new subscription provider
	 * 
	 * @param subscriptionID Subscription ID
	 */
	protected CAFSubscriptionProvider(String subscriptionID)
	{
		super();
		setSubscriptionID(subscriptionID);
	}

	/**
	 * Loads the subscription bean from the object identified by the
	 * subscription object ID, if one is set.
	 * 
	 * @throws ContentProviderException
	 */
	public void load() throws ContentProviderException
	{
		try
		{
			String subscriptionObjectID = getSubscriptionObjectID();
			// Without a subscription object ID the current bean is kept as it is.
			if (subscriptionObjectID == null) {
				return;
			}
			IThingID thingID = (IThingID)PortalSystem.getPortalSystem().acquireURI(subscriptionObjectID);
			// Loads the bean using the web app ID, so that ID needs to be set before load is
			// called.
			subscriptionBean = CAFSubscriptionHelper.getSubscriptionBean(webAppID, thingID);
		}
		catch (Exception ex)
		{
			throw new ContentProviderException(ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.caf.faces.data.pubsub.SubscriptionContentProvider#subscribe()
	 */
	@Override
	public String subscribe() throws ContentProviderException
	{
		// Provide a basic subscription implementation
		String subcriptionID = super.subscribe();
		
		// Update the subscription information
		try
		{
			// The ID that super.subscribe returns is resolved and the bean is saved against it; a
			// null bean is passed on as is.
			IThingID thingID = (IThingID)PortalSystem.getPortalSystem().acquireURI(subcriptionID);
			CAFSubscriptionHelper.saveSubscription(subscriptionBean, thingID);
		}
		catch (Exception ex)
		{
			throw new ContentProviderException(ex);
		}
		return subcriptionID;
	}
	
	/**
	 * @return the webAppID
	 */
	public String getWebAppID()
	{
		return webAppID;
	}

	/**
	 * @param webAppID the webAppID to set
	 */
	public void setWebAppID(String webAppID)
	{
		this.webAppID = webAppID;
	}

	/**
	 * Only the first recipient counts; later recipients are ignored.
	 */
	protected String getPrincipalID()
	{
		// Use the first recipient if there is one, otherwise the current user.
		if ((subscriptionBean != null) &&
				(!subscriptionBean.getNotificationRecipients().isEmpty()))
		{
			return subscriptionBean.getNotificationRecipients().get(0).getPrincipalID();
		}
		try
		{
			// Returns null on failure after logging it.
			return ContextFactory.acquireContext(true).getUserName();
		}
		catch (Exception ex)
		{
			LogUtils.log(ex);
		}
		return null;
	}
	
	protected String getPrincipalType()
	{
		if ((subscriptionBean != null) &&
				(!subscriptionBean.getNotificationRecipients().isEmpty()))
		{
			final INotificationRecipient recipient = subscriptionBean.getNotificationRecipients().get(0); 
			PrincipalModel principalModel = null;
			
			/* if the recipient is internal to the portal, the PrincipalModel is loaded within the recipient.
				If it is external to the portal, the recipient is created with just a principal id and we use the principal factory to load the PrincipalModel 
				*/
			if(recipient instanceof NotificationRecipient )
			{
				principalModel = ((NotificationRecipient) recipient).getPrincipalModel();
			}
			else
			{
				try
				{
					// A failed lookup is logged and leaves the model null, so the method then
					// returns null.
					principalModel = (PrincipalModel) PrincipalModelFactory.createPrincipalModelFromID(recipient.getPrincipalID());
				}
				catch (PortalException e)
				{
					LogUtils.log(e);
				}
			}
			// Returns null when the model is none of user, group or role.
			if (principalModel instanceof UserModel)
			{
				return "user";
			}
			else if (principalModel instanceof GroupModel)
			{
				return "group";
			}
			else if (principalModel instanceof RoleModel)
			{
				return "role";
			}
		}
		else
		{
			// Default to user when there are no recipients.
			return "user";
		}
		return null;
	}
}
