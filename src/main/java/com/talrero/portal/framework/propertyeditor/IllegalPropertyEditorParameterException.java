/*
 * Carries the parameter name and its value as the two message arguments for the Framework bundle
 * message, with no cause.
 */
package com.talrero.portal.framework.propertyeditor;

import com.talrero.portal.resources.Framework;

public class IllegalPropertyEditorParameterException extends
	BasePropertyEditorException {
	private static final long serialVersionUID = 2325187542325330457L;

	public IllegalPropertyEditorParameterException(String parameterName,
		Object parameterValue) {
		super(null, Framework.class, "POP.007.0102",
			new Object[] {parameterName, parameterValue});
	}
}
