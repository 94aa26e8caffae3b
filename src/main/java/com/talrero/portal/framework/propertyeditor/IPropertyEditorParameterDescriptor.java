/*
 * Describes one property editor parameter: name, title, description, whether it is required, its
 * default, its type and its choices. The TYPE_ constants are six lowercase type names matching
 * getType's String result.
 */
package com.talrero.portal.framework.propertyeditor;

public interface IPropertyEditorParameterDescriptor {
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_CHOICES = "choices";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_LIST = "list";
	public static final String TYPE_REGEXP = "regexp";
	public static final String TYPE_STRING = "string";
	public String getName();
	public String getTitle();
	public String getDescription();
	public String getType();
	public boolean isRequired();
	public String getDefault();
	public IPropertyEditorParameterChoiceDescriptor[] getChoices();
}
