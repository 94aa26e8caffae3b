/*
 * Wraps an ObjectMessage and keeps a local body that takes precedence over the wrapped message's
 * object on read. getObject returns that body, loading it from the wrapped message on first use,
 * while setObject writes through to the wrapped message only.
 */
package com.talrero.rtl.msg.jms.message;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectMessageProxy extends MessageProxy implements ObjectMessage {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	ObjectMessage objectMsg;
	Serializable body = null;

	public ObjectMessageProxy(ObjectMessage msg) {
		super(msg);
		objectMsg = msg;
		// Walks only ObjectMessageProxy layers, logging the chain and dumping the stack;
		// super(msg) has already run its own check for any MessageProxy.
		if (msg instanceof ObjectMessageProxy) {
			StringBuffer trace_back = new StringBuffer();
			while (msg instanceof ObjectMessageProxy) {
				trace_back.append("-->").append(msg.getClass().getName());
				msg = (ObjectMessage) ((ObjectMessageProxy) msg).getMessage();
			}
			trace_back.append("-->").append(msg.getClass().getName());
			logger.warn("ObjectMessageProxy: proxy on proxy: " + trace_back);
			Thread.dumpStack();
		}
	}

	public Message getMessage() {
		return objectMsg;
	}

	public void setBody(Serializable obj) {
		this.body = obj;
	}

	public Serializable getBody() {
		return this.body;
	}

	/**
	 * Caches the first non-null result, so after that a setObject on this proxy does not change
	 * what getObject returns unless setBody(null) clears the cache.
	 */
	public Serializable getObject() throws JMSException {
		if (body == null)
			body = objectMsg.getObject();
		return body;
	}

	public void setObject(Serializable obj) throws JMSException {
		objectMsg.setObject(obj);
	}
}
