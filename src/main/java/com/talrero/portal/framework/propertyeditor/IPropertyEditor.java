/*
 * Declares an editor that renders a named value to a writer, driven by a parameter map, and
 * describes itself through a descriptor for a context.
 */
package com.talrero.portal.framework.propertyeditor;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IHandler;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface IPropertyEditor extends IHandler {
	/**
	 * The CONTEXT_ATTRIBUTE_ keys are prefixed with the interface name, while the PARAMETER_ keys
	 * are bare names.
	 */
	public static final String CONTEXT_ATTRIBUTE_FORM = "IPropertyEditor.CONTEXT_ATTRIBUTE_FORM";
	public static final String CONTEXT_ATTRIBUTE_UNIQUE_ID = "IPropertyEditor.CONTEXT_ATTRIBUTE_UNIQUE_ID";
	public static final String CONTEXT_ATTRIBUTE_DHTML = "IPropertyEditor.CONTEXT_ATTRIBUTE_DHTML";
	public static final String PARAMETER_FORM = "form";
	public static final String PARAMETER_UNIQUE_ID = "uniqueID";
	public static final String PARAMETER_DHTML = "dhtml";
	public static final String PARAMETER_READ_ONLY = "readOnly";
	public static final String PARAMETER_DISABLED = "disabled";
	public static final String PARAMETER_VALIDATION_REGEXP = "validationRegexp";
	public static final String PARAMETER_VALIDATION_REGEXP_MSG = "validationRegexpMsg";
	public static final String PARAMETER_STYLE = "style";
	public static final String PARAMETER_ONCHANGE = "onchange";
	public static final String PARAMETER_NAMESPACE = "namespace";

	/**
	 * Each listed editor exception extends PortalException through BasePropertyEditorException, so
	 * catching PortalException also catches them.
	 */
	public void render(IContext context, Writer out, String name, Object value, Map<String,?> parameters)
		throws IllegalPropertyEditorNameException,
		IllegalPropertyEditorParameterException,
		DHTMLRequiredByPropertyEditorException, PortalException, IOException;
	public IPropertyEditorDescriptor getDescriptor(IContext context)
		throws PortalException;
}
