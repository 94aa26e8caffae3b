/*
 * Describes a property editor for display and lists descriptors for the parameters it accepts.
 */
package com.talrero.portal.framework.propertyeditor;

public interface IPropertyEditorDescriptor {
	public String getName();
	public String getTitle();
	public String getDescription();
	public String getIcon();
	public String getPreview();
	public String getIntendedPortlets();
	public IPropertyEditorParameterDescriptor[] getParameters();
}
