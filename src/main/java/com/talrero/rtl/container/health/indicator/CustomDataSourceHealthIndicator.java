/*
 * Checks that each data source listed by the connection manager policy can hand out a temporary
 * connection, and reports OK only if all of them do. The policy is looked up by component name on
 * every check, so nothing is kept between calls. A PortalException from the lookup or the listing
 * reaches BaseHealthIndicator.health(), which reports a failure with the exception message.
 */
package com.talrero.rtl.container.health.indicator;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.sql.IConnectionManagerPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.BaseHealthIndicatorConfig;

import java.util.Map;

import org.osgi.service.component.annotations.Component;

@Component(service = IHealthIndicator.class, property = {
        "name:String=customdatasource",
        "service.ranking:Integer=1"})
public class CustomDataSourceHealthIndicator extends BaseHealthIndicator<BaseHealthIndicatorConfig> {
    static final String CUSTOM_DATA_SOURCE = "customdatasource";

    public CustomDataSourceHealthIndicator() {
        super(BaseHealthIndicatorConfig.class);
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) throws PortalException {
        IConnectionManagerPolicy pol = (IConnectionManagerPolicy) PortalSystem.getComponentProvider(IBizPolicyManager.class).getComponent("connectionmanager");
        // Stops at the first data source whose provider returns a null connection; an empty list
        // falls through to OK.
        for (IConnectionInfo connInfo : pol.listDataSources(ContextFactory.acquireContext(true))) {
            if (connInfo.getConnProvider().getTemporaryConnection(connInfo) == null) {
                return HealthStatus.STATUS_FAILED;
            }
        }
        return HealthStatus.STATUS_OK;
    }
}
