/*
 * Abstract base whose subclasses change who subscribes by overriding getPrincipalID and
 * getPrincipalType. Each operation fetches the service anew and passes it the principal, type and
 * subscription ID; any failure, including the IllegalStateException when no service is registered,
 * leaves as ContentProviderException. Without a subscription ID the queries answer null or false
 * and unsubscribe does nothing, but subscribe throws.
 */
package com.talrero.caf.faces.data.pubsub;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.pubsub.impl.IPubSubServiceProvider;
import com.talrero.caf.faces.data.pubsub.impl.PubSubServiceProviderFactory;

import java.io.Serializable;

/**
 * Subscribes a principal (by default the current user) to the thing named by the subscription
 * ID, through the registered publish/subscribe service.
 */
public abstract class SubscriptionContentProvider implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The ID of the thing subscribed to; while null, no method calls the service.
     */
    protected String m_subscriptionID;

    public String getSubscriptionID()
    {
        return m_subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID)
    {
        m_subscriptionID = subscriptionID;
    }

    /**
     * The principal subscribing; null for the current user.
     */
    protected String getPrincipalID()
    {
        return null;
    }

    protected String getPrincipalType()
    {
        return "user";
    }

    /**
     * Not kept in a field, so a service registered after this object was made is still found.
     */
    protected IPubSubServiceProvider getService()
    {
        return PubSubServiceProviderFactory.getProvider();
    }

    /**
     * The ID of the principal's subscription object; null when not subscribed.
     */
    public String getSubscriptionObjectID() throws ContentProviderException
    {
        if (m_subscriptionID == null)
            return null;
        try
        {
            // Exception is caught broadly, so runtime errors from the service are wrapped too.
            return getService().getSubscriptionObjectID(getPrincipalID(), getPrincipalType(), m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }

    public boolean isSubscribed() throws ContentProviderException
    {
        if (m_subscriptionID == null)
            return false;
        try
        {
            return getService().isPrincipalSubscribed(getPrincipalID(), getPrincipalType(), m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }

    /**
     * Subscribes the principal; returns the ID of the subscription object.
     */
    public String subscribe() throws ContentProviderException
    {
        // Unlike the other operations, a missing ID is an error here rather than a quiet no-op.
        if (m_subscriptionID == null)
            throw new ContentProviderException("No subscription ID set");
        try
        {
            return getService().subscribePrincipal(getPrincipalID(), getPrincipalType(), m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }

    public void unsubscribe() throws ContentProviderException
    {
        // Returns quietly with no ID, so nothing is reported when there is nothing to unsubscribe
        // from.
        if (m_subscriptionID == null)
            return;
        try
        {
            getService().unsubscribePrincipal(getPrincipalID(), getPrincipalType(), m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }
}
