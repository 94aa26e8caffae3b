/*
 * Reports whether the task system's process engine is connected. The result is OK when it is
 * connected or when no task system is present, and FAILED otherwise; only the no-task-system path
 * writes to details.
 */
package com.talrero.rtl.container.health.indicator;

import com.talrero.portal.service.task.ITaskConnectivityService;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.BaseHealthIndicatorConfig;

import java.util.Map;

import org.osgi.service.component.annotations.Component;

/**
 * Published as an IHealthIndicator under the name "processengineconnectivity", the same text as
 * PROCESS_ENGINE_CONN.
 */
@Component(service = IHealthIndicator.class, property = {
        "name:String=processengineconnectivity",
        "service.ranking:Integer=1"})
public class ProcessEngineConnectivityHealthIndicator extends BaseHealthIndicator<BaseHealthIndicatorConfig> {

    static final String PROCESS_ENGINE_CONN = "processengineconnectivity";

    public ProcessEngineConnectivityHealthIndicator() {
        super(BaseHealthIndicatorConfig.class);
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) throws Exception {
        // The task system is looked up on each call rather than held in a field, so a task system
        // that becomes available later is seen by the next check.
        var taskSys = PortalSystem.getComponentProvider(ITaskSystem.class);
        // A missing task system counts as healthy and only adds a note.
        if (taskSys != null) {
            ITaskConnectivityService service = taskSys.getTaskConnectivityService();
            // A null connectivity service is reported as FAILED, not as an error.
            return (service != null && service.isProcessEngineConnected()) ? HealthStatus.STATUS_OK : HealthStatus.STATUS_FAILED;
        }
        details.put("message", "Task Engine not installed");
        return HealthStatus.STATUS_OK;
    }
}
