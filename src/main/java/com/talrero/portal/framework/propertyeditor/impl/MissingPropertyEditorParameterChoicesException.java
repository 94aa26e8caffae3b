/*
 * Exception built from an editor name and a parameter name, which are passed in that order as the
 * message arguments for key POP.007.0105 in the Framework resources.
 */
package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.portal.framework.propertyeditor.BasePropertyEditorException;
import com.talrero.portal.resources.Framework;

public class MissingPropertyEditorParameterChoicesException extends BasePropertyEditorException
{
	private static final long serialVersionUID = -5496623585633763647L;

	public MissingPropertyEditorParameterChoicesException(final String editorName, final String parameterName)
	{
		super(null, Framework.class, "POP.007.0105", new Object[] { editorName, parameterName } );
	}
}
