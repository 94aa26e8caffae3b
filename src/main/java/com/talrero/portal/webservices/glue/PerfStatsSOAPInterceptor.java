/*
 * Times each SOAP call with PerfUtil by pairing a request interceptor with a response interceptor
 * that share one message context. The request side works out the action from the SOAPAction
 * header, or from the SOAP 1.2 content type, and reads the namespace from the message body. It
 * then builds a "{namespace}action" id, stores the PerfUtil token under perfStatsToken and starts
 * timing. The response side reads that token back, ends timing and logs the elapsed time. Both
 * debug lines use a fixed "size=…action=(…)… namespace =(…)" text that SoapLogLayout parses apart,
 * so the two must change together.
 */
package com.talrero.portal.webservices.glue;

import com.talrero.rtl.util.PerfUtil;

import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class PerfStatsSOAPInterceptor {
	
	protected static Logger log = LoggerFactory.getLogger (PerfStatsSOAPInterceptor.class);

	public static class Request implements ISOAPInterceptor {
		
		private static final String APPLICATION_SOAP_XML_ACTION = "application/soap+xml; action=";
		
		protected static final String ID = "perfStatsToken";
		protected static final String WEBSERVICE_ACTION = "webServiceAction";
		protected static final String WEBSERVICE_NAMESPACE = "webServiceNamespace"; 

		/**
		 * Chooses which half of intercept runs; Response clears it in its constructor.
		 */
		protected boolean isRequest = true;
		
		private String getNamespace (SOAPMessage message) {
			try {
				// Takes the first child of the document element's first child; any null or failed
				// cast on the way yields null, and the id then reads "{null}action".
				Element el = (Element) message.getDocument().getDocumentElement().getFirstChild().getFirstChild();
				return el.getNamespaceURI();
			} catch (Throwable e) {
				return null;
			}
		}

		public void intercept (SOAPMessage message, Context messageContext) {
			if (isRequest) {
				String action = message.getSOAPAction();
				if (action == null || action.length() == 0) {
					// SOAP 1.2 - utilize contentType as the action
					action = message.getMIMEHeaders().getContentType();
					// For example "application/soap+xml; action=\"urn:Get\"" becomes "\"urn:Get\""
					// here and "urn:Get" after the quotes are stripped below.
					if (action != null && action.startsWith(APPLICATION_SOAP_XML_ACTION)) {
						action = action.substring(APPLICATION_SOAP_XML_ACTION.length());
					}
				}
				
				if(action != null)
					action = action.replaceAll("\\\"", "");
					
				String namespace = getNamespace(message);

				String webServiceClientId = '{' + namespace + '}' + action;
				Object token = PerfUtil.actionInit("SOAP", webServiceClientId);
				// The response side finds the token only through this context property, so both
				// interceptors must see the same context.
				messageContext.setProperty(ID, token);
				StringBuilder logMessage = new StringBuilder ();
				if(log.isDebugEnabled()) {
					// Action and namespace are saved only when debug is on, because only the
					// response's debug line reads them back.
					messageContext.setProperty(WEBSERVICE_ACTION, action);
					messageContext.setProperty(WEBSERVICE_NAMESPACE, namespace);
	
					logMessage.append("Request (size=").append(message.toString().length()).append(")").
						append("action=(").append(action).append(")").
						append(" namespace =(").append(namespace).append(")").
						append(message.toString());
					log.debug(logMessage.toString());
				}
				
				PerfUtil.actionStart (token);
			}
			else {
				Object token = messageContext.getProperty(ID);
				// Stays -1 in the log when no token was stored in this context.
				long executionTime = -1;
				if (token != null) {
					executionTime = PerfUtil.actionEndX (token);
				}
				StringBuilder logMessage = new StringBuilder ();
				if(log.isDebugEnabled()) {
					Object action = messageContext.getProperty(WEBSERVICE_ACTION);
					Object namespace = messageContext.getProperty(WEBSERVICE_NAMESPACE);
					
					if( action != null )
						action = action.toString();
					else
						action = "";
								
					logMessage.append("Response (size=").append(message.toString().length()).append(")").
						append("action=(").append(action).append(")").
						append("executionTime=(").append(executionTime).append(")").
						append(" namespace =(").append(namespace).append(")").
						append(message.toString());
					log.debug(logMessage.toString());
				}

			}
		}
		
	}
		
	public static class Response extends Request {
		
		public Response () {
			super();
			isRequest = false;
		}
	}
	
}
