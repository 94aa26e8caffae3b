/*
 * Runs a fixed count query through a fresh SQL worker to confirm that the database answers, and on
 * success puts the connection URL in the details. The worker is opened in try-with-resources, so
 * it is closed on every path, including when executeQuery throws; BaseHealthIndicator.health()
 * then reports that exception as a failure.
 */
package com.talrero.rtl.container.health.indicator;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.BaseHealthIndicatorConfig;

import java.sql.ResultSet;
import java.util.Map;

import org.osgi.service.component.annotations.Component;

@Component(service = IHealthIndicator.class, property = {
        "name:String=databaseconnectivity",
        "service.ranking:Integer=1"})
public class DatabaseConnectivityHealthIndicator extends BaseHealthIndicator<BaseHealthIndicatorConfig> {

    static final String DATABASE_CONN = "databaseconnectivity";

    public DatabaseConnectivityHealthIndicator() {
        super(BaseHealthIndicatorConfig.class);
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) throws Exception {
        String testQuery = "SELECT COUNT(*) FROM TBLTHING WHERE IDTHING = 1";
        try (ISqlWorker worker = DataManager.createWorker()) {
            ResultSet resultSet = worker.executeQuery(testQuery);
            // A null result set drops out of the try block to the failed return; the count is
            // never read, so any non-null result counts as connected.
            if (resultSet != null) {
                details.put("message", "Successfully connected to " + ConnectionManager.getConnInfo("").getParams().getProperty("URL"));
                return HealthStatus.STATUS_OK;
            }
        }
        return HealthStatus.STATUS_FAILED;
    }
}
