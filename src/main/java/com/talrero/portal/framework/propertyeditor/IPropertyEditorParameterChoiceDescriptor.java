/*
 * Describes one choice for a parameter: its value, title and description.
 */
package com.talrero.portal.framework.propertyeditor;

public interface IPropertyEditorParameterChoiceDescriptor {
	public String getValue();
	public String getTitle();
	public String getDescription();
}
