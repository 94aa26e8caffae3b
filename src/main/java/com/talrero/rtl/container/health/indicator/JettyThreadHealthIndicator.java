/*
 * Compares the Jetty thread pool's current thread count, as a rounded percentage of a maximum read
 * from jetty.xml, against the configured ratio threshold. configure must run before any check: it
 * loads the config through the base class and only then reads maxThreads. When no config exists,
 * maxThreads stays unset, and health() reports not configured without calling checkImpl.
 */
package com.talrero.rtl.container.health.indicator;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrero.portal.webapp.jetty7.JettySystem;
import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.JettyThreadHealthIndicatorConfig;
import com.talrero.rtl.util.xml.XML2Object;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Component(service = IHealthIndicator.class, property = {
        "name:String=jettythread",
        "service.ranking:Integer=1"})
public class JettyThreadHealthIndicator extends BaseHealthIndicator<JettyThreadHealthIndicatorConfig> {

    static final String JETTY_THREAD = "jettythread";

    // Set only in configure, from the default attribute of the SystemProperty that supplies the
    // thread pool's maxThreads in jetty.xml.
    private int maxThreads;

    public JettyThreadHealthIndicator() {
        super(JettyThreadHealthIndicatorConfig.class);
    }

    @Override
    public void configure(JsonNode configNode) throws Exception {
        super.configure(configNode);
        // Skips the XML lookup when configNode was null and the base class created no config
        // object.
        if (getConfiguration() != null) {
            Node node = XMLUtil.selectSingleNode(XMLUtil.loadDocument("config:/jetty.xml"), "/Configure/Get[@name='ThreadPool']/Set[@name='maxThreads']/SystemProperty");
            maxThreads = XML2Object.getIntegerProperty((Element) node, "default");
        }
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) {
        int currentToMaxThreadRatio = getConfiguration().getCurrentToMaxThreadRatioThreshold();
        var current = JettySystem.getInstance().getServer().getThreadPool().getThreads();
        // Example: 150 threads of 200 max gives 75; a threshold of 80 passes, while a threshold of
        // 75 or lower fails because the comparison is strict.
        var ratio = Math.round(((double) current / maxThreads) * 100);
        details.put("currentThreadCount", current);
        details.put("maxThreads", maxThreads);
        details.put("currentRatio", ratio);
        details.put("currentToMaxThreadRatioThreshold", currentToMaxThreadRatio);
        return ratio < currentToMaxThreadRatio ? HealthStatus.STATUS_OK : HealthStatus.STATUS_FAILED;
    }
}
