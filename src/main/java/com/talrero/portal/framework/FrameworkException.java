/*
 * Portal exception for framework failures; each constructor passes its arguments unchanged to
 * PortalException, and reuseOrWrap keeps wrapping to one level.
 */
package com.talrero.portal.framework;

import com.talrero.portal.PortalException;

import java.util.ResourceBundle;

public class FrameworkException extends PortalException {
	private static final long serialVersionUID = 5077784342582175207L;

	/**
	 * @deprecated
	 */
	public FrameworkException(String message) {
		super(message);
	}

	/**
	 * @deprecated
	 */
	public FrameworkException(String message, Throwable target) {
		super(message, target);
	}

	public FrameworkException(Throwable thrown) {
		super(thrown);
	}

	public FrameworkException(Throwable thrown, boolean isExpected) {
		super(thrown, isExpected);
	}

	public FrameworkException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey) {
		super(resourceBundleClass, messageKey);
	}

	public FrameworkException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs) {
		super(resourceBundleClass, messageKey, messageArgs);
	}
    /**
     * Returns t itself when it is already a FrameworkException, including a subclass, so no
     * nesting occurs; anything else, null included, goes to the Throwable constructor.
     */
    public static FrameworkException reuseOrWrap(Throwable t) {
        if (t instanceof FrameworkException) {
            return (FrameworkException) t;
        } else {
            return new FrameworkException(t);
        }
    }

}
