package com.talrero.optimize.management.intf;

public interface IMetadataPublisher
{
}
