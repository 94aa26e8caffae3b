package com.talrero.rtl.error;

/**
 * An error that must fail the whole page instead of being shown in place of one portlet.
 */
public class GlobalErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GlobalErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Rethrows the GlobalErrorException found in the cause chain of <code>t</code>; otherwise
     * does nothing, so the caller goes on with its local error handling.
     */
    public static void handleGlobalErrorException(Throwable t) {
        // Walks the cause chain outward from t; a throwable that is its own cause ends the walk,
        // and a null t does nothing.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c instanceof GlobalErrorException)
                throw (GlobalErrorException) c;
        }
    }
}
