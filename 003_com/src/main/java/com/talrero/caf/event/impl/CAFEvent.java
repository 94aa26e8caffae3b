package com.talrero.caf.event.impl;

public class CAFEvent
{
}
