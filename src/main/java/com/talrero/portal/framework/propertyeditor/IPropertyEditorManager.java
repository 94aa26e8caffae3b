/*
 * Looks up property editors by name or by class, and returns the descriptor categories available
 * for a context.
 */
package com.talrero.portal.framework.propertyeditor;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IManager;

public interface IPropertyEditorManager extends IManager {
	public IPropertyEditor getPropertyEditor(String propretyEditorName);
	public IPropertyEditor getPropertyEditor(Class<?> clazz);
	public IPropertyEditorCategoryDescriptor[] getDescriptors(IContext context)
		throws PortalException;
}
