/*
 * Typed SimpleListView of ITask items exposed as ITaskList; both constructors pass straight
 * through to the superclass.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.view.impl.SimpleListView;

public class TaskList extends SimpleListView<ITask> implements ITaskList {
  private static final long serialVersionUID = -7068822072825082665L;

  public TaskList() {
	super();
  }

  public TaskList(int size) {
	super(size);
  }
}
