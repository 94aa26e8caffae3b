package com.talrero.rtl.event.ecs;

/**
 * Information about the server end point used when rendering notifications.
 */
public interface IEndpointSupport {

    /**
     * A client property of the skin named by <code>configInfo</code>.
     */
    public String getProperty(Object configInfo, String propName);

    /**
     * Title of the end point, for rendered notifications.
     */
    public String getTitle();

    public String getWebServerURL();
}
