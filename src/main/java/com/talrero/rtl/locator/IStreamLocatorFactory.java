package com.talrero.rtl.locator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Picks the IStreamLocator for a location by its protocol and delegates to it.
 */
public interface IStreamLocatorFactory {

    public void init(Properties properties) throws IOException;

    public IStreamLocator registerLocator(IStreamLocator streamLocator) throws IOException;

    public IStreamLocator registerLocator(String className, String protocol, String root) throws IOException;

    public void unregisterLocator(IStreamLocator streamLocator);

    public IStreamLocator getLocatorForProtocol(String location);

    /**
     * Sets the locator used on the current thread for locations without a registered protocol.
     */
    public void setDefaultLocator(IStreamLocator locator);

    public InputStream getLocationStream(String location) throws IOException;

    public OutputStream getPersistentStream(String location) throws IOException;

    public String getRealLocation(String location) throws IOException;
}
