package com.talrero.rtl.event.ecs;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Creates JMS destinations for remote event delivery. The create methods give null when the
 * destination cannot be created; with <code>exceptionMaintenance</code> the failure is not logged.
 */
public interface IJMSSupport {

    public interface IJMSObject {

        public void close();

        /**
         * DeliveryService passes the bytes produced by IObjectSupport.save.
         */
        public Message createObjectMessage(Serializable content) throws JMSException;

        public void publish(Message message) throws JMSException;

        /**
         * DeliveryService closes the destination when this throws, and does not keep it.
         */
        public void subscribe(MessageListener listener) throws JMSException;

        /**
         * DeliveryService passes the same listener instance that it subscribed.
         */
        public void unsubscribe(MessageListener listener);
    }

    public interface IJMSTopic extends IJMSObject {
    }

    public interface IJMSQueue extends IJMSObject {
    }

    public IJMSQueue createQueue(String name);

    public IJMSQueue createQueue(String name, boolean exceptionMaintenance);

    /**
     * DeliveryService passes noLocal true, yet still drops topic events carrying its own virtual
     * machine id.
     */
    public IJMSTopic createTopic(String name, boolean noLocal);

    public IJMSTopic createTopic(String name, boolean noLocal, boolean exceptionMaintenance);
}
