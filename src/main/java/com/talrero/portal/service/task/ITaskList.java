package com.talrero.portal.service.task;

import com.talrero.portal.service.view.IListView;

/**
 * Task List definition.
 */
public interface ITaskList extends IListView<ITask>
{
}
