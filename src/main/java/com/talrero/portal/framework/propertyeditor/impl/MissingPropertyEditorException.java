/*
 * Exception built from an editor name, passing the Framework resource class, message key
 * POP.007.0109 and that name as the only message argument.
 */
package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.portal.framework.propertyeditor.BasePropertyEditorException;
import com.talrero.portal.resources.Framework;

public class MissingPropertyEditorException extends BasePropertyEditorException
{
	private static final long serialVersionUID = -2038077017312595576L;

	public MissingPropertyEditorException(final String editorName)
	{
		super(null, Framework.class, "POP.007.0109", new Object[] { editorName } );
	}
}
