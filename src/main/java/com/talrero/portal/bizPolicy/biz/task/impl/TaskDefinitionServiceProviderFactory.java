/*
 * One factory instance is created eagerly and shared. Each call to
 * createTaskDefinitionServiceProvider returns a new provider, so each provider has its own
 * container cache.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.portal.bizPolicy.biz.task.ITaskDefinitionServiceProvider;

public class TaskDefinitionServiceProviderFactory {
	
	static private TaskDefinitionServiceProviderFactory factory = new TaskDefinitionServiceProviderFactory();
	
	private TaskDefinitionServiceProviderFactory(){
		
	}
	
	static public TaskDefinitionServiceProviderFactory getInstance(){
		return factory;
	}

	public ITaskDefinitionServiceProvider createTaskDefinitionServiceProvider(){
		return new TaskDefinitionServiceProvider();
	}

}
