/*
 * Initialization failure for the framework; each constructor forwards its arguments unchanged to
 * RtlInitException, and three of the four carry an int error state.
 */
package com.talrero.portal.framework;

import com.talrero.rtl.RtlInitException;

import java.util.ResourceBundle;

public class FrameworkInitException extends RtlInitException {

	private static final long serialVersionUID = -6405050589189933375L;

	/**
	 * @deprecated
	 */
	public FrameworkInitException(int errorState) {
		super(errorState);
	}


	public FrameworkInitException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs, int errorState) {
		super(resourceBundleClass, messageKey, messageArgs, errorState);
	}

	/**
	 * The only constructor that takes no error state.
	 */
	public FrameworkInitException(Throwable target) {
		super(target);
	}

	public FrameworkInitException(Throwable target, int errorState) {
		super(target, errorState);
	}
}
