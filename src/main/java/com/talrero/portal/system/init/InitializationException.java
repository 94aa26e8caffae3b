package com.talrero.portal.system.init;

import com.talrero.portal.PortalException;

import java.util.ResourceBundle;

/**
 * PortalException wrapper which will be used during initialization for all of the
 * phases and plugins. All of the identified errors will result in an
 * InitializationException being thrown and bubbled up the stack until it is printed
 * at the InitializationService, which will depending on the stage of initialization
 * fail to start the Portal.
 */
public class InitializationException extends PortalException {
    /**
     * The serialization id is fixed so that serialized instances stay compatible when the class
     * changes.
     */
    private static final long serialVersionUID = -5386971547236134535L;
    /**
     * Error states. Only NON_RECOVERABLE_ERROR makes canRecover return false, so an unknown error
     * counts as recoverable.
     */
    public static final int UNKNOWN_ERROR = 0;
    public static final int RECOVERABLE_ERROR = 1;
    public static final int NON_RECOVERABLE_ERROR = 2;
    /**
     * Holds one of the error-state constants. The constructors store whatever int they are given
     * and do not check it.
     */
    protected int m_errorState;

    /**
     * Sets only the error state, with no cause and no message.
     */
    @Deprecated
    public InitializationException(int errorState) {
        // The value is stored without a range check.
        m_errorState = errorState;
    }

    /**
     * Builds a localized message from the resource bundle and key, and keeps the cause.
     */
    public InitializationException(Throwable t, Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs,
            int errorState) {
        super(t, resourceBundleClass, messageKey, messageArgs);
        m_errorState = errorState;
    }

    /**
     * Same as the constructor above, but without a cause.
     */
    public InitializationException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs,
            int errorState) {
        super(resourceBundleClass, messageKey, messageArgs);
        m_errorState = errorState;
    }

    /**
     * A bare cause is treated as fatal by default.
     */
    public InitializationException(Throwable t) {
        // Passes NON_RECOVERABLE_ERROR, so canRecover returns false for this exception.
        this(t, NON_RECOVERABLE_ERROR);
    }

    /**
     * Wraps the cause with an error state chosen by the caller.
     */
    public InitializationException(Throwable t, int errorState) {
        super(t);
        m_errorState = errorState;
    }

    /**
     * This a convenience factory method that simplifies the creation of a InitializationException.
     * If the provided {@link Throwable} is actually an instance of InitializationException it is
     * simply returned, else a new InitializationException is created with the provided Throwable,
     * it uses 'non-recoverable error' as the default error state.
     *
     * @param t
     * @return A Throwable wrapped in an InitializationException or the InitializationException
     */
    public static InitializationException reuseOrWrap(Throwable t) {
        // Returning the same instance avoids wrapping it twice and keeps its original error state.
        if (t instanceof InitializationException) {
            return (InitializationException) t;
        } else {
            return new InitializationException(t, NON_RECOVERABLE_ERROR);
        }
    }

    /**
     * This a convenience factory method that simplifies the creation of a InitializationException.
     * If the provided {@link Throwable} is actually an instance of InitializationException it is
     * simply returned, else a new InitializationException is created with the provided Throwable
     *
     * @param t
     * @return A Throwable wrapped in an InitializationException or the InitializationException
     */
    public static InitializationException reuseOrWrap(Throwable t, int errorState) {
        // An existing InitializationException keeps its own state, and the errorState argument is
        // ignored.
        if (t instanceof InitializationException) {
            return (InitializationException) t;
        } else {
            return new InitializationException(t, errorState);
        }
    }

    /**
     * Retrieves the error state which can be used to determine if initialization of the
     * Portal should continue.
     * 
     * @return RECOVERABLE_ERROR if the initialization exception can be ignored, else NON_RECOVERABLE_ERROR will stop the startup
     */
    public int getErrorState() {
        return m_errorState;
    }

    /**
     * Convenience method to check if the error is recoverable.
     * 
     * @return boolean
     */
    public boolean canRecover() {
        // Any value other than 2 counts as recoverable, including UNKNOWN_ERROR and out-of-range
        // values.
        return (m_errorState != NON_RECOVERABLE_ERROR);
    }
}
