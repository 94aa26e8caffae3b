package com.talrero.rtl.event.ecs;

/**
 * Class loading and serialization of event payloads.
 */
public interface IObjectSupport {

    public Class<?> getClass(String name) throws ClassNotFoundException;

    /**
     * DeliveryService uses this on byte payloads received over JMS.
     */
    public Object load(byte[] bytes);

    /**
     * Deserializes with the class loader of the given web application.
     */
    public Object load(byte[] bytes, String webAppID);

    /**
     * Gives the bytes that DeliveryService sends in JMS object messages.
     */
    public byte[] save(Object object);
}
