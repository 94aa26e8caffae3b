package com.talrero.caf.faces.data.pubsub.impl;

public class PubSubServiceProviderFactory
{
}
