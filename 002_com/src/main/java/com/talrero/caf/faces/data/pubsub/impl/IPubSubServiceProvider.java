package com.talrero.caf.faces.data.pubsub.impl;

public interface IPubSubServiceProvider
{
}
