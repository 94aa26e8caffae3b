package com.talrero.rtl.event.ecs;

/**
 * Services the event delivery takes from the container it runs in.
 */
public interface IEventContainerSupport {

    public IJMSSupport getJMS();

    public ILogSupport getLog();

    public IObjectSupport getObject();

    public IShutdownSupport getShutdown();

    /**
     * Event looks up the current servlet request here.
     */
    public Object getThreadLocalStorage(String key);

    public IXMLSupport getXML();

    public IEndpointSupport getEndpoint();

    /**
     * False keeps remote delivery off, even when JMS support is present.
     */
    public boolean isClustered();

    public IPerfSupport getPerfSupport();
}
