package com.talrero.common.mapi;

public class Event
{
}
