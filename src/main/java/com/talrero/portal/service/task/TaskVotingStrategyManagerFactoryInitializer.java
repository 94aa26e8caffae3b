/*
 * Builds the factory singleton during component initialization, so provider discovery and
 * initialization run then rather than at the first lookup.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

public class TaskVotingStrategyManagerFactoryInitializer extends BaseComponent{
	public void init(IComponentData data, String phase) throws InitializationException {
		TaskVotingStrategyManagerFactory.getInstance();
	}
}
