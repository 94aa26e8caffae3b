package com.talrero.caf.wsclient.logging;

/**
 * Receives the log messages of the web service client.
 */
public interface ILogListener
{
    public void onLogEvent(String category, String module, String logMessage);

    /**
     * As above, with the throwable behind the message.
     */
    public void onLogEvent(String category, String module, String logMessage, Throwable t);
}
