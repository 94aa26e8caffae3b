package com.talrero.caf.wsclient.logging;

public class LogHandler
{
}
