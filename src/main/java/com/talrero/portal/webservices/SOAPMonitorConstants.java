/*
 * Constants for monitored SOAP messages: a request (0) or response (1) marker and an ID name.
 */
package com.talrero.portal.webservices;

public interface SOAPMonitorConstants
{
    public static final int SOAP_MONITOR_REQUEST=0;
    public static final int SOAP_MONITOR_RESPONSE=1;
    public static final String SOAP_MONITOR_ID="SOAPMonitorId";
}
