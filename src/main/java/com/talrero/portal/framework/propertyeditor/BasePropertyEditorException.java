/*
 * Common base for the property editor exceptions, passing a cause, a resource bundle class, a
 * message ID and message arguments to PortalException.
 */
package com.talrero.portal.framework.propertyeditor;

import com.talrero.portal.PortalException;

import java.util.ResourceBundle;

public abstract class BasePropertyEditorException extends PortalException {
	private static final long serialVersionUID = 6496357009518804172L;

	protected BasePropertyEditorException(
		Throwable throwable,
		Class<? extends ResourceBundle> bundle, String messageID,
		Object messageArguments[]) {
		super(throwable, bundle, messageID, messageArguments);
	}
}
