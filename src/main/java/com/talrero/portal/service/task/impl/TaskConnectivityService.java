/*
 * Reports whether the process engine and rules engine are reachable. Each check asks TaskHelper to
 * reconnect and then tests whether a context exists for that engine.
 */
package com.talrero.portal.service.task.impl;

import com.zallador.caf.shared.task.SharedTaskConstants;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.ITaskConnectivityService;
import com.talrero.portal.system.BaseComponent;

public class TaskConnectivityService extends BaseComponent implements ITaskConnectivityService
{

    @Override
    public boolean isProcessEngineConnected() throws PortalException
    {
        // Reconnecting first makes the result reflect a fresh connection attempt rather than
        // whatever context was held before.
        TaskHelper.reconnectISContext( SharedTaskConstants.TaskEngineConfigIS.PE );
        return TaskHelper.getISContext( SharedTaskConstants.TaskEngineConfigIS.PE ) != null;
    }

    @Override
    public boolean isRulesEngineConnected() throws PortalException
    {
        TaskHelper.reconnectISContext( SharedTaskConstants.TaskEngineConfigIS.RE );
        return TaskHelper.getISContext( SharedTaskConstants.TaskEngineConfigIS.RE ) != null;
    }

}
