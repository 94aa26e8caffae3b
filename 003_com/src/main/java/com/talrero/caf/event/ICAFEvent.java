package com.talrero.caf.event;

public interface ICAFEvent
{
}
