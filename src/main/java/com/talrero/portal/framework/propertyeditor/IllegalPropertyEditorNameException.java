/*
 * Carries the property editor name as the only message argument, with no cause.
 */
package com.talrero.portal.framework.propertyeditor;

import com.talrero.portal.resources.Framework;

public class IllegalPropertyEditorNameException extends
	BasePropertyEditorException {
	private static final long serialVersionUID = 8003057229299223331L;

	public IllegalPropertyEditorNameException(String propertyEditorName) {
		super(null, Framework.class, "POP.007.0101",
			new Object[] {propertyEditorName});
	}
}
