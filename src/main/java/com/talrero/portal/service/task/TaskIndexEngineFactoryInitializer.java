/*
 * Its init calls TaskIndexEngineFactory.getInstance() in every phase, so the factory and its
 * delegate are created at startup; later calls reuse that instance.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

public class TaskIndexEngineFactoryInitializer extends BaseComponent
{
  public void init(IComponentData data, String phase) throws InitializationException
  {
	// initialize Task Index Engine
	TaskIndexEngineFactory.getInstance();
  }
}
