package com.talrero.portal.system.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds IURI objects; acquireURI always returns a new URI parsed from the given string.
 */
public class TemporaryURIFactory implements IInitializable
{
    private static Logger logger = LoggerFactory.getLogger(TemporaryURIFactory.class);	

    /** Full URI implementation */
    protected final static String URI_CLASS = com.talrero.portal.system.URI.class.getName();

    /** Whether the class is initialized */
    protected static boolean s_initialized = false;

    /**
     * Create a new instance of TemporaryURIFactory.
     */
    public TemporaryURIFactory()
    {
      super();
    }

    /**
     * Perform initialization action.
     * @param data the component data that the initialization method uses
     * @param phase indicates the initialization stage during which the method is invoked
     * @exception InitializationException if an error happens
     */
    @Override
    public void init(IComponentData data, String phase) throws InitializationException
    {
        s_initialized = true;
    }

    /**
     * Perform shutdown action.
     */
    @Override
    public void shutdown()
    {
        // Clearing the flag makes the next acquireURI run initialization again.
        s_initialized = false;
    }

    /**
      * Create a URI implementation for the uri string passed in
      * @param uri   The URI to parse
      * @return IURI
      * @exception PortalException when unable to access IURI class
      */
    public static IURI acquireURI(String uri) throws PortalException
    {
        // Initializes lazily so URIs can be acquired even before the framework has called init.
        ensureInitialized();
        IURI uriObj = new com.talrero.portal.system.URI();
        uriObj.initialize(uri);
        return uriObj;
    }

    /**
     * Make sure the class is initialized
     */
    protected static void ensureInitialized()
    {
        if (!s_initialized)
        {
            try {
                // init only sets the static flag and ignores its arguments, so passing nulls is
                // enough here.
                new TemporaryURIFactory().init(null, null);
            } catch (Exception ex) {
            	// Errors are logged and swallowed so acquireURI never fails because of
            	// initialization.
            	logger.error(ex.getMessage(),ex);
                //Nothing much we can do here, but we need ensure that this method doesn't throw an exception
            }
        }
    }
}
