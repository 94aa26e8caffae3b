/*
 * Reports on the cluster messaging connection, choosing its case from the cluster provider's
 * state. Not clustered, DB JMS in use, and a server outside maintenance mode all give OK with an
 * explanatory message. Only a clustered server that does not use DB JMS and is in maintenance mode
 * fails, and it adds no message.
 */
package com.talrero.rtl.container.health.indicator;

import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.impl.ClusterProvider;
import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.BaseHealthIndicatorConfig;

import java.util.Map;

import org.osgi.service.component.annotations.Component;

@Component(service = IHealthIndicator.class, property = {
        "name:String=umconnectivity",
        "service.ranking:Integer=1"})
public class UmConnectionHealthIndicator extends BaseHealthIndicator<BaseHealthIndicatorConfig> {

    static final String UM_CONN = "umconnectivity";

    public UmConnectionHealthIndicator() {
        super(BaseHealthIndicatorConfig.class);
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) {
        var provider = PortalSystem.getComponentProvider(ClusterProvider.class);
        // Checked first, so a standalone server reports OK without consulting the JMS setting or
        // the server's mode.
        if (!provider.isClustered()) {
            details.put("message", "MWS is not running in a cluster");
            return HealthStatus.STATUS_OK;
        }
        // With DB JMS there is no messaging server to check; this reports it and returns OK.
        if (provider.isUseDBJMS()) {
            details.put("message", "MWS uses DB JMS");
            return HealthStatus.STATUS_OK;
        }

        // The outcome here depends only on isMaintenanceMode; the success message names the JNDI
        // provider URL.
        if (!provider.getServer().isMaintenanceMode()) {
            details.put("message", "Successfully connected to " + provider.getJNDIProviderURL());
            return HealthStatus.STATUS_OK;
        } else {
            return HealthStatus.STATUS_FAILED;
        }
    }
}
