package com.talrero.common.mapi;

public interface IMonitorDataCollector
{
}
