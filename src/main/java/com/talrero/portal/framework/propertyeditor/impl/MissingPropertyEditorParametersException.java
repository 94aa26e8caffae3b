/*
 * Exception built from an editor name, passing the Framework resource class, message key
 * POP.007.0104 and that name as the only message argument.
 */
package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.portal.framework.propertyeditor.BasePropertyEditorException;
import com.talrero.portal.resources.Framework;

public class MissingPropertyEditorParametersException extends BasePropertyEditorException
{
	private static final long serialVersionUID = -3374742256947935145L;

	public MissingPropertyEditorParametersException(final String editorName)
	{
		super(null, Framework.class, "POP.007.0104", new Object[] { editorName } );
	}
}
