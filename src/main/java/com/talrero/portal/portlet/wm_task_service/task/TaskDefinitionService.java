/*
 * Registers the inherited task definition implementation as a Declarative Services component and
 * makes its activation depend on an IMechanicsManager and an IContainerMechanics service. The
 * component runtime binds both before calling activate, which, like deactivate, only forwards to
 * the base class.
 */
package com.talrero.portal.portlet.wm_task_service.task;

import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.task.ITaskComponent;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
	service = {ITaskDefinitionService.class, ITaskComponent.class},
	property = {
		"name:String=TaskDefinitionService",
		"category:String=Task Services"
	},
	immediate = true
)
public class TaskDefinitionService extends com.talrero.portal.service.task.impl.TaskDefinitionService {
	// Named after the runtime class of the instance.
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}
	
	// Default @Reference settings make this a mandatory static reference; the method keeps no
	// handle to the service and only logs at trace level.
	@Reference
	protected void bindMechanicsManager(IMechanicsManager service) {
		if(logger.isTraceEnabled()) logger.trace("Bound IMechanicsManager");
	}
	
	@Reference
	protected void bindContainerMechanics(IContainerMechanics service) {
		if(logger.isTraceEnabled()) logger.trace("Bound IContainerMechanics");
	}

}
