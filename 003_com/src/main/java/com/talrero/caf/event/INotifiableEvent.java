package com.talrero.caf.event;

public interface INotifiableEvent
{
}
