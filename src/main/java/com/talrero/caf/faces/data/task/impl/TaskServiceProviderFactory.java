package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.task.ITaskServiceProvider;

/**
 * Holds the task service provider installed by the task business policy while it runs.
 */
public class TaskServiceProviderFactory {

	private static volatile ITaskServiceProvider provider;

	public static void setTaskServiceProvider(ITaskServiceProvider taskServiceProvider) {
		provider = taskServiceProvider;
	}

	/**
	 * @throws IllegalStateException while the task engine is not running
	 */
	public static ITaskServiceProvider getTaskServiceProvider() {
		ITaskServiceProvider p = provider;
		if (p == null)
			throw new IllegalStateException("The task service provider is not available");
		return p;
	}
}
