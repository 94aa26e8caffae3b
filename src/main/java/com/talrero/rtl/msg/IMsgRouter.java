/*
 * Declares the routing contract. Listeners subscribe to or unsubscribe from named destinations,
 * optionally with a selector query. Callers publish or request messages either as ready JMS
 * messages or built from a property map plus a text or serializable body.
 */
package com.talrero.rtl.msg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

/**
 * Main service to publish and subscribe to messages
 *
 */
public interface IMsgRouter
{
	void subscribe(MessageListener listener, String destination);
	void subscribe(MessageListener listener, String destination, String selectorQuery);
	void unsubscribe(MessageListener listener, String destination);
	int getListenerCount(String destination);
	void disconnect(String channel);
	Message request(String destination, Message msg);
	/**
	 * Multi-reply form: it takes a timeout and a count, and returns the replies through an
	 * Iterator.
	 */
	Iterator<Message> request(String destination, Message msg, long timeout, int count);
	MessageConsumer requestNoWait(String destination, Message msg) ;
	Message publish(String destination, Message msg);
	Message publish(String destination, HashMap<String, Object> props);
	Message publish(String destination, HashMap<String, Object> props, String body);
	Message publish(String destination, HashMap<String, Object> props, Serializable data);
	Message request(String destination, HashMap<String, Object> props, String body);
	Message request(String destination, HashMap<String, Object> props, Serializable body);
}
