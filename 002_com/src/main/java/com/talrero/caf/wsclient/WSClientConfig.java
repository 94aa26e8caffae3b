package com.talrero.caf.wsclient;

public class WSClientConfig
{
}
