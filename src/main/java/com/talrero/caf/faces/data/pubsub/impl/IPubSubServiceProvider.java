package com.talrero.caf.faces.data.pubsub.impl;

import com.talrero.caf.faces.data.dir.IPrincipalProvider;

/**
 * The publish/subscribe service behind subscription providers. A subscription ID names the
 * thing subscribed to; a principal is given by ID and type ("user", "group", "role").
 */
public interface IPubSubServiceProvider
{
    /**
     * SubscriptionContentProvider passes a null principal ID for the current user.
     */
    public boolean isPrincipalSubscribed(String principalID, String principalType, String subscriptionID) throws Exception;

    /**
     * The ID of the principal's subscription object, or null when not subscribed.
     */
    public String getSubscriptionObjectID(String principalID, String principalType, String subscriptionID) throws Exception;

    /**
     * The principals subscribed to the subscription ID.
     */
    public IPrincipalProvider[] getSubscribers(String subscriptionID) throws Exception;

    /**
     * Subscribes the principal; returns the ID of the new subscription object.
     */
    public String subscribePrincipal(String principalID, String principalType, String subscriptionID) throws Exception;

    public void unsubscribePrincipal(String principalID, String principalType, String subscriptionID) throws Exception;

    /**
     * Goes to the subscribers of the subscription ID.
     */
    public void publishNotification(String subscriptionID, String sourceID, String subject, String body) throws Exception;
}
