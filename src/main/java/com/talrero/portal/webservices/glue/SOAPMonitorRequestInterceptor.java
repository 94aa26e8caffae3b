/*
 * Publishes each intercepted SOAP message as an OpenAjaxEvent carrying SOAPMonitorData. The data
 * holds type 0 for a request or 1 for a response, an id, the target address and the message text.
 * The id is kept in the message context under "SOAPMonitorId", so a response seen on the same
 * context reuses its request's id.
 */
package com.talrero.portal.webservices.glue;

import com.talrero.caf.common.StringTools;
import com.talrero.event.impl.OpenAjaxEvent;
import com.talrero.portal.webservices.SOAPMonitorData;

import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SOAPMonitorRequestInterceptor implements ISOAPInterceptor {

	/**
	 * Process-wide counter starting at 100000; each context without an id takes the next value.
	 */
	private static long next_message_id = 100000;
	
	
	protected boolean isRequest = false;

	protected static Logger log = LoggerFactory.getLogger (SOAPMonitorRequestInterceptor.class);
	
	public SOAPMonitorRequestInterceptor(){
		super();
		isRequest = true;
	}
	
	
	public void intercept(SOAPMessage message, Context messageContext) {
		Long id = getMessageId(messageContext);

		String target = messageContext.getStringProperty("endpoint");
		String operationName = messageContext.getStringProperty("soapOperation");
		String soapAction = message.getMIMEHeader("SOAPAction");
		if(StringTools.notEmpty(soapAction) && !"\"\"".equals(soapAction)) {
			target += (target.endsWith("/") ? soapAction : ("/" + soapAction)); 
		}
		else if(StringTools.notEmpty(operationName) && !"\"\"".equals(operationName)) {
			target += (operationName.endsWith("/") ? operationName: ("/" + operationName)); 
		}

		Integer type;
		if(isRequest){
			type = new Integer(0);
		}
		else{
			type = new Integer(1);
		}

		OpenAjaxEvent event = new OpenAjaxEvent(SOAPMonitorData.OpenAjax_TOPIC, new SOAPMonitorData(type, id, target, message.toString()));
		event.raise();
	}
	
	/**
	 * Get Id for Request and Response pair 
	 * @param messageContext
	 * @return
	 */
	private Long getMessageId(Context messageContext) {
		Long id = null;
		
		id = (Long) messageContext.getProperty("SOAPMonitorId");
		if(id == null) {
			// generate a unique id for this message.
			synchronized ("SOAPMonitorId") {
				id = new Long(next_message_id);
				next_message_id++;
			}
			messageContext.setProperty("SOAPMonitorId", id);
		}
		return id;
	}
}
