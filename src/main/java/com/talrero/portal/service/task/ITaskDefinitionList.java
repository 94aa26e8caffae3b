/*
 * Gives a list view of task definitions its own named type without adding any members.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.service.view.IListView;

public interface ITaskDefinitionList extends IListView<ITaskDefinition> {
}
