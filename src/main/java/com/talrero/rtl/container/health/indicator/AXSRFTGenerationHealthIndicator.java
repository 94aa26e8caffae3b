/*
 * Reports whether the XSRF token vending machine can issue a token for the current context's user,
 * and is registered as an OSGi health indicator. BaseHealthIndicator.health() calls checkImpl only
 * when a config is present and enabled, and turns any thrown exception into a failed status with
 * an error detail.
 */
package com.talrero.rtl.container.health.indicator;

import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;
import com.talrero.caf.faces.render.xsrf.IAXSRFTVendingMachine;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.BaseHealthIndicatorConfig;

import java.util.Map;

import org.osgi.service.component.annotations.Component;

/**
 * health indicator that checks is AXSRFT generation mechanism is operationel.
 */
@Component(service = IHealthIndicator.class, property = {
        "name:String=axsrftgen",
        "service.ranking:Integer=1"})
public class AXSRFTGenerationHealthIndicator extends BaseHealthIndicator<BaseHealthIndicatorConfig> {

    // Holds the same value as the component's name property.
    static final String AXSRFT_GEN = "axsrftgen";

    public AXSRFTGenerationHealthIndicator() {
        super(BaseHealthIndicatorConfig.class);
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) throws Exception {
        IAXSRFTVendingMachine machine = AXSRFTVendingMachineFactory.getUnit();
        // Fails, with no message, both when no machine is available and when the machine returns a
        // null token; the short-circuit skips produceToken when machine is null.
        if (machine != null && machine.produceToken(ContextFactory.acquireContext(true).getUserName()) != null) {
            details.put("message", "Token produced successfully.");
            return HealthStatus.STATUS_OK;
        } else {
            return HealthStatus.STATUS_FAILED;
        }
    }
}
