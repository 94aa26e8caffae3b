package com.talrero.portal.service.cache;

import com.talrero.portal.PortalException;

import java.util.ResourceBundle;

/**
 * CacheException is thrown when Cache API encounters an error.
 * 
 */
public class CacheException extends PortalException {

    /**
     * Kept explicitly so serialized exceptions stay compatible.
     */
    private static final long serialVersionUID = 1542054634208623094L;

    /**
     * Constructs CacheException for the specified Exception.
     * 
     * @param throwable
     *            a Throwable object
     */
    public CacheException(Throwable throwable) {
        // Wraps a cause; the message comes from the cause through PortalException.
        super(throwable);
    }

    /**
     * Constructs CacheException for the specified underlying cause and whether or not is expected.
     * 
     * @param throwable
     *            The underlying exception that caused this exception (can be null)
     * @param isExpected
     *            Whether or not this exception is expected
     */
    public CacheException(Throwable throwable, boolean isExpected) {
        // Expected exceptions are flagged so that PortalException can tell them apart from
        // unexpected failures.
        super(throwable, isExpected);
    }

    /**
     * Constructs CacheException for the specified resource bundle and message key.
     *
     * @param aResourceBundleClass
     *            the ResourceBundle identifying the exception
     * @param aMessageKey
     *            the MessageKey identifying the exception
     */
    public CacheException(Class<? extends ResourceBundle> aResourceBundleClass, String aMessageKey) {
        // A localizable message, looked up by key in the given resource bundle class.
        super(aResourceBundleClass, aMessageKey);
    }

    /**
     * Constructs CacheException for the specified resource bundle, message key and message arguments.
     *
     * @param aResourceBundleClass
     *            the ResourceBundle identifying the exception
     * @param aMessageKey
     *            The MessageKey identifying the exception
     * @param aMessageArgs
     *            The array containing number of arguments
     */
    public CacheException(Class<? extends ResourceBundle> aResourceBundleClass, String aMessageKey, Object[] aMessageArgs) {
        // The arguments fill the placeholders of the localized message.
        super(aResourceBundleClass, aMessageKey, aMessageArgs);
    }

    /**
     * Constructs an instance of <code>CacheException</code> with the specified detail message.
     * 
     * @param text
     *            the detail message.
     */
    @Deprecated
    public CacheException(String text) {
        // The deprecated text constructors carry a message that is not localized; use the resource
        // bundle forms for new code.
        super(text);
    }

    /**
     * Constructs CacheException for the specified detail message.
     * 
     * @param text
     *            Text of the Exception
     * @param isExpected
     *            Whether or not this exception is expected
     */
    @Deprecated
    public CacheException(String text, boolean isExpected) {
        // A raw, non-localized message with the expected flag.
        super(text, isExpected);
    }

    /**
     * Constructs CacheException for the specified detail message and underlying cause.
     * 
     * @param text
     *            Text of the Exception
     * @param throwable
     *            The underlying exception that caused this exception (can be null)
     */
    @Deprecated
    public CacheException(String text, Throwable throwable) {
        // A raw message together with a cause that may be null.
        super(text, throwable);
    }

    /**
     * Constructs CacheException with the specified detail message, the associated underlying cause, and whether or not the exception is expected.
     * 
     * @param exMsg
     *            Text of the Exception
     * @param throwable
     *            The underlying exception that caused this exception
     * @param isExpected
     *            Whether or not this exception is expected
     */
    @Deprecated
    public CacheException(String exMsg, Throwable throwable, boolean isExpected) {
        // A raw message, a cause and the expected flag.
        super(exMsg, throwable, isExpected);
    }

    /**
     * Constructs an instance of <code>CacheException</code> with no detail message.
     */
    @Deprecated
    public CacheException() {
    }
}
