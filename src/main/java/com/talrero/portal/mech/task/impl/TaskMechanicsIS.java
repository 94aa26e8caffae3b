/*
 * Specializes TaskMechanics so that, after the base init, it binds a new GlobalProvider. It also
 * builds and starts the task engine handlers, but only on servers in the taskengine role.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.bpm.process.impl.BpmProcessManagerIS;
import com.talrero.portal.service.global.impl.GlobalProvider;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

public class TaskMechanicsIS extends TaskMechanics {

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);
		bindGlobalProvider(new GlobalProvider());
	}
	
	@Override
	protected void initHandlers(IComponentData componentData, String phase) throws Exception {
		// The config root system property is set before any handler is built, so handlers that
		// read it during init find the config directory. It is set on every call, including on
		// servers outside the taskengine role.
		System.setProperty("com.talrero.sc.config.configRoot", FileUtil.getRealLocationAtIS("config"));
		IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
		// Both the cluster role and the null check must pass. The null check on the change and
		// schedule handlers turns a second call into a no-op once they exist, so the handlers are
		// not created twice. cp is used without a null check, so the cluster provider must already
		// be registered.
		if (cp.isServerInRole("taskengine") && m_taskChangeHandler == null && m_taskScheduleHandler == null) {
			m_taskChangeHandler = new TaskChangeHandler(this);
			m_taskScheduleHandler = new TaskScheduleHandler(this);
			m_taskReindexHandler = new TaskReindexHandler(this);
			m_processHandler = new TaskProcessHandler(this);
			m_refreshTaskHandler = new RefreshTaskHandler();
			// BpmProcessManagerIS is initialized before any handler's init call runs.
			BpmProcessManagerIS.init();
			m_taskChangeHandler.init(componentData, phase);
			m_taskScheduleHandler.init(componentData, phase);
			m_taskReindexHandler.init(componentData, phase);
			// The completion and timed event handlers are created while holding the inherited
			// lock, so code that holds the same lock sees both of them assigned together.
			synchronized(lock) {
				m_taskCompletionHandler = new TaskCompletionHandlerIS(this);
				m_taskTimedEventHandler = new TaskTimedEventHandler(this);
				m_taskTimedEventHandler.init(componentData, phase);
			}
			m_refreshTaskHandler.init(componentData, phase);
		}
	}
}
