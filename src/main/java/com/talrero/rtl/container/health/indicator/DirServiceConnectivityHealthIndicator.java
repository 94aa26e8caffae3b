/*
 * Checks that each directory service known to the portal passes a connection test, and lists every
 * directory by name with its URI under "connected" or "unavailable" in the details. The result is
 * OK only when no directory failed its test.
 */
package com.talrero.rtl.container.health.indicator;

import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.BaseHealthIndicatorConfig;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Component;

/**
 * Registered as an OSGi health-indicator service under the name "dirserviceconnectivity", the same
 * text as DIR_SERVICE_CONN.
 */
@Component(service = IHealthIndicator.class, property = {
        "name:String=dirserviceconnectivity",
        "service.ranking:Integer=1"})
public class DirServiceConnectivityHealthIndicator extends BaseHealthIndicator<BaseHealthIndicatorConfig> {

    static final String DIR_SERVICE_CONN = "dirserviceconnectivity";

    public DirServiceConnectivityHealthIndicator() {
        super(BaseHealthIndicatorConfig.class);
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) throws Exception {

        var dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        Map<String, String> connected = new HashMap<>();
        Map<String, String> unavailable = new HashMap<>();
        // Both maps go into details before the loop fills them, so entries added during the loop
        // still appear there.
        details.put("connected", connected);
        details.put("unavailable", unavailable);

        // Every directory is tested and sorted into one of two maps keyed by directory name, so
        // both appear in the details; a single unavailable directory fails the check.
        for (IThingID service : dirSystem.getDirectoryServices().getList()) {
            IDirService dirService = dirSystem.getDirectoryServiceFromThingID(service);
            // Name and URI are read before the connection test, so an exception here ends the
            // check instead of adding an unavailable entry.
            var dirName = dirService.getDirConfig().getDirectoryName();
            var dirUri = dirService.getURI().toString();
            if (!dirService.testConnection()) {
                // Directories with the same name overwrite each other in these maps.
                unavailable.put(dirName, dirUri);
            } else {
                connected.put(dirName, dirUri);
            }
        }
        // With no directory services at all, both maps stay empty and the check returns OK.
        return unavailable.isEmpty() ? HealthStatus.STATUS_OK : HealthStatus.STATUS_FAILED;
    }
}
