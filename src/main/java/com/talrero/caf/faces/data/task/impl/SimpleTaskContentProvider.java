package com.talrero.caf.faces.data.task.impl;

/**
 * The task content provider used where no task application bean is involved, e.g. for the
 * "parentTask" of a task.
 */
public class SimpleTaskContentProvider extends TaskContentProvider {

	private static final long serialVersionUID = 2135862281906104402L;
}
