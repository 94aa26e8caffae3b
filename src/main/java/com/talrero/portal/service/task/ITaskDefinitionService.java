/*
 * Task component that looks up one task definition by its URI or returns all of them as a list
 * view; both lookups can throw PortalException.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;

public interface ITaskDefinitionService extends ITaskComponent {

	public ITaskDefinition getTaskDefinition(IURI uri) throws PortalException;

	public IListView<ITaskDefinition> getAllTaskDefinitions() throws PortalException;

}
