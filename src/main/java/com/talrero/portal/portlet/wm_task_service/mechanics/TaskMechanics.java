/*
 * Publishes the inherited task mechanics as an ITaskMechanics and IMechanics component named task,
 * wiring in seven services through annotated bind methods that each forward to the superclass. The
 * runtime calls every bind method before activate, so the superclass has all seven collaborators
 * set when activation runs, and deactivate ends that lifecycle.
 */
package com.talrero.portal.portlet.wm_task_service.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(service = { ITaskMechanics.class, IMechanics.class }, property = {
	"name:String=task",
	"category:String=task"
}, immediate = true)
public class TaskMechanics extends com.talrero.portal.mech.task.impl.TaskMechanics {

	// Each @Reference here defaults to a mandatory, static, single reference. The component stays
	// unsatisfied until a service of each bound type is present, and losing a bound service
	// deactivates it.
	@Override
	@Reference
	protected void bindMechanicsManager(IMechanicsManager mechanicsManager) {
		super.bindMechanicsManager(mechanicsManager);
	}

	@Override
	@Reference
	protected void bindGlobalProvider(IGlobalProvider globalProvider) {
		super.bindGlobalProvider(globalProvider);
	}

	@Override
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		super.bindEventSystem(eventSystem);
	}

	@Override
	@Reference
	protected void bindMetaManager(IMetaManager metaManager) {
		super.bindMetaManager(metaManager);
	}

	@Override
	@Reference
	protected void bindDBOStorageService(IDBOStorageService dboStorageService) {
		super.bindDBOStorageService(dboStorageService);
	}

	@Override
	@Reference
	protected void bindClusterProvider(IClusterProvider clusterProvider) {
		super.bindClusterProvider(clusterProvider);
	}
	
	// This is the only bind here that declares InitializationException. Under Declarative
	// Services, an exception thrown from a bind method is logged but does not stop activation.
	@Override
	@Reference
	protected void bindDirSystem(IDirSystem dirSystem) throws InitializationException {
		super.bindDirSystem(dirSystem);
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
}
