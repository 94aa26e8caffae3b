/*
 * Registers the inherited task connectivity implementation as an OSGi Declarative Services
 * component, with activate and deactivate only forwarding to the base class.
 */
package com.talrero.portal.portlet.wm_task_service.task;

import com.talrero.portal.service.task.ITaskComponent;
import com.talrero.portal.service.task.ITaskConnectivityService;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Exposed as both ITaskConnectivityService and ITaskComponent, carrying name and category
 * properties; immediate means activation does not wait for a first lookup.
 */
@Component(
	service = {ITaskConnectivityService.class, ITaskComponent.class},
	property = {
		"name:String=TaskConnectivityService",
		"category:String=Task Services"
	},
	immediate = true
)
public class TaskConnectivityService extends com.talrero.portal.service.task.impl.TaskConnectivityService {
	
	// Passes the component configuration unchanged to the inherited activate.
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
	
}
