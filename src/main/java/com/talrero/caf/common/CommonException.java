package com.talrero.caf.common;

/**
 * Checked failure of the common helpers (conversion, reflection, parsing).
 */
public class CommonException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommonException(String message) {
        super(message);
    }

    public CommonException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is taken from cause.toString(), so it names the cause's class and its message.
     */
    public CommonException(Throwable cause) {
        super(cause);
    }
}
