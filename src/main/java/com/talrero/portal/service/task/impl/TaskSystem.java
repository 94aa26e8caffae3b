/*
 * Acts as an OSGi declarative-services component, started immediately, that publishes itself as
 * both the task system and a component provider and hands out task services by fixed names. Task
 * sub-components arrive through a dynamic multiple reference, are kept in m_components under their
 * "name" property, and are cast back to their interfaces by the typed getters. The cluster locking
 * service is created in the constructor in library mode or set by injection, and init then sets
 * its locking mode and starts a task cache loader. In library mode the component list and
 * component data come from the registry and SimpleComponentData instead of the superclass.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.task.impl.TaskCacheLoader;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.task.ITaskAuditService;
import com.talrero.portal.service.task.ITaskComponent;
import com.talrero.portal.service.task.ITaskConnectivityService;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskDistributionService;
import com.talrero.portal.service.task.ITaskFormFlowService;
import com.talrero.portal.service.task.ITaskMonitoringService;
import com.talrero.portal.service.task.ITaskProcessAuditService;
import com.talrero.portal.service.task.ITaskService;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.ITaskVotingService;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURIResolverTracker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.impl.ThingComponentProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.lock.IClusterLockingService;
import com.talrero.portal.system.lock.impl.ClusterLockingService;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = { ITaskSystem.class, IComponentProvider.class }, property = { "name:String=task", "componentDataXTypeName:String=wm_xt_servicedata" }, immediate = true)
public class TaskSystem extends ThingComponentProvider implements ITaskSystem { 
	

    // Created per instance through getClass(), so a subclass logs under its own class name.
    private Logger logger = LoggerFactory.getLogger(getClass());
	
	// Holds the constructor-created instance in library mode; bindClusterLockingService overwrites
	// it whenever the framework binds one.
	IClusterLockingService clusterLockingService = null;
	
	public TaskSystem() {
	    // The components map is set up before any bind callback can put task components into it.
	    initComponentsMap();
	    
	    if (PortalSystem.isLibraryMode()) {
	        clusterLockingService = new ClusterLockingService();
        }
	}
	
    // Since this mandatory reference only logs, its purpose is to hold back activation until the
    // service exists; the same holds for the event system, meta manager, storage and portlet
    // container references below.
    @Reference
    protected void bindURIResolverTracker(IURIResolverTracker service) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IURIResolverTracker");
        }
    }
    
    @Reference
    protected void bindClusterLockingService(IClusterLockingService lockingService) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IClusterLockingService");
        }
        clusterLockingService = lockingService;
    }

    // Dynamic and multiple, so task components can come and go while this component stays active.
    @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
    protected void bindTaskComponent(ITaskComponent handler, Map<String, Object> config) {
        String componentName = (String)config.get("name");
        if (logger.isTraceEnabled()) {
            logger.trace("Bound ITaskComponent: {}", componentName);
        }
        // A component with no name, or whose name is not enabled, is ignored and receives no
        // provider.
        if (componentName != null && isComponentEnabled(componentName)) {
            handler.setComponentProvider(this);
            // A second component bound under the same name replaces the first in the map.
            m_components.put(componentName, handler);
        }
    }

    protected void unbindTaskComponent(ITaskComponent handler, Map<String, Object> config) {
        String componentName = (String)config.get("name");
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound ITaskComponent: {}", componentName);
        }
        if (m_components != null) {
            // The two-argument remove deletes the entry only while it still maps to this handler,
            // so a replacement already bound under that name stays.
            m_components.remove(componentName, handler);
        }
        // The provider is cleared even for a handler that was never registered.
        handler.setComponentProvider(null);
        
    }
    
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }
    
    @Reference
    protected void bindMetaManager(IMetaManager metaManager) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IMetaManager");
        }
    }

    // Only the storage service registered with metaContext=default is bound.
    @Reference(target = "(metaContext=default)")
    protected void bindDBOStorageService(IDBOStorageService service) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IDBOStorageService");
        }
    }
    
    // Only a portlet container registered with name jsr168 qualifies.
    @Reference(target="(name=jsr168)")
    protected void bindPortletContainer(IPortletContainer portletContainer) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IPortletContainer");
        }
    }
    
    @Override
    @Reference
    protected void bindAliasMechanics(IAliasMechanics service) {
        super.bindAliasMechanics(service);
    }
    
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);
		
		// With no locking service set, the locking mode step is skipped.
		if (getLockingService() != null) {
			// Lightweight locking is enabled only in preview server mode and turned off otherwise.
			getLockingService().setLightweightLocking(PortalSystem.inPreviewServerMode());
		}
		
		// A new loader is created and started on every call to init, whatever the phase.
		TaskCacheLoader taskCacheLoader = new TaskCacheLoader();
		taskCacheLoader.start();
	}
	
	@Override
	public ITaskService getTaskService() {
		// Each getter returns whatever is registered under its fixed name, cast to the interface;
		// a non-null component of another type throws ClassCastException.
		return (ITaskService)getComponent("TaskService");
	}

	@Override
	public ITaskDefinitionService getTaskDefinitionService() {
		return (ITaskDefinitionService) getComponent("TaskDefinitionService");
	}

	@Override
	public ITaskAuditService getTaskAuditService() {
		return (ITaskAuditService)getComponent("TaskAuditService");
	}

    @Override
    public IClusterLockingService getLockingService() {
        return clusterLockingService;
    }

	@Override
	public ITaskDistributionService getTaskDistributionService() {
		return (ITaskDistributionService)getComponent("TaskDistributionService");
	}

	@Override
	public ITaskProcessAuditService getTaskProcessAuditService() {
		return (ITaskProcessAuditService)getComponent("TaskProcessAuditService");
	}

	@Override
	public ITaskMonitoringService getTaskMonitoringService() {
		return (ITaskMonitoringService)getComponent("TaskMonitoringService");
	}

	@Override
	public ITaskFormFlowService getTaskFormFlowService() {
		return (ITaskFormFlowService)getComponent("TaskFormFlowService");
	}

	@Override
	public ITaskVotingService getTaskVotingService() {
		return (ITaskVotingService)getComponent("TaskVotingService");
	}

	public ITaskConnectivityService getTaskConnectivityService() {
		return (ITaskConnectivityService)getComponent("TaskConnectivityService");
	}

    @Override
    protected Collection<?> getThingBasedComponentCollection() throws InitializationException, PortalException {
        // Library mode reads the component list from the registry rather than the thing-based
        // source.
        if (PortalSystem.isLibraryMode()) {
            return getRegistryBasedComponentCollection();
        }
        else {
            return super.getThingBasedComponentCollection();
        }
    }
    
    @Override
    protected IComponentData createComponentData(IInitializableComponentData initializableComponentData) throws InitializationException {
        if (PortalSystem.isLibraryMode()) {
            // In library mode the data is wrapped with this provider instead of being built by the
            // superclass.
            return new SimpleComponentData(initializableComponentData, TaskSystem.this);
        }
        else {
            return super.createComponentData(initializableComponentData);
        }
    }
    
}
