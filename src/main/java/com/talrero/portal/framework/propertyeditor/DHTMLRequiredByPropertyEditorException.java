/*
 * Thrown with no cause and no arguments, only a fixed message ID from the Framework bundle.
 */
package com.talrero.portal.framework.propertyeditor;

import com.talrero.portal.resources.Framework;

public class DHTMLRequiredByPropertyEditorException extends
	BasePropertyEditorException {
	private static final long serialVersionUID = 339157896465575524L;

	public DHTMLRequiredByPropertyEditorException() {
		super(null, Framework.class, "POP.007.0103", null);
	}
}
