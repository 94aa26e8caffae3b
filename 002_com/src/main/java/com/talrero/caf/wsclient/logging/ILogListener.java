package com.talrero.caf.wsclient.logging;

public interface ILogListener
{
}
