package com.talrero.event.ecs;

public class LogSupport
{
}
