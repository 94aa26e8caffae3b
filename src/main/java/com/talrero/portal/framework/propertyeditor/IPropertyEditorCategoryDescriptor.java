/*
 * Groups property editor descriptors under a name and a title.
 */
package com.talrero.portal.framework.propertyeditor;

public interface IPropertyEditorCategoryDescriptor {
	public String getName();
	public String getTitle();
	public IPropertyEditorDescriptor[] getPropertyEditors();
}
