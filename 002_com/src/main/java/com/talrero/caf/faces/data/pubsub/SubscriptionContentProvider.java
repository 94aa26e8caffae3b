package com.talrero.caf.faces.data.pubsub;

public class SubscriptionContentProvider
{
}
