package com.talrero.rtl.locator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Resolves logical locations of one protocol (for example "config:/") to streams and to
 * real locations.
 */
public interface IStreamLocator {

    /**
     * Called by the factory with the locator configuration ("protocol", "rootDir").
     */
    public void init(Properties config) throws IOException;

    /**
     * The protocol this locator handles, with its trailing slash, e.g. "file:/".
     */
    public String getProtocol() throws IOException;

    /**
     * Stream to read the location, or null if it does not exist.
     */
    public InputStream getLocationStream(String location) throws IOException;

    /**
     * Stream to write the location.
     */
    public OutputStream getPersistentStream(String location) throws IOException;

    /**
     * The physical location behind the logical one.
     */
    public String getRealLocation(String location) throws IOException;
}
