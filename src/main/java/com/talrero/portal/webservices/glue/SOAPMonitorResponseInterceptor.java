/*
 * Reports inbound responses with type 1 and the id of their request.
 */
package com.talrero.portal.webservices.glue;

public class SOAPMonitorResponseInterceptor extends SOAPMonitorRequestInterceptor{
	
	public SOAPMonitorResponseInterceptor(){
		super();
		isRequest = false;
	}

}
