package com.talrero.rtl.util;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.perf.IPerfService;
import com.talrero.rtl.util.perf.impl.NoOpPerfService;
import com.talrero.rtl.util.perf.impl.OOBPerfService;
import com.talrero.rtl.util.perf.impl.PerfAnalysisThread;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static front of the performance tracking service. Code marks actions with
 * <code>actionInit</code> (once, for a category and action name), then <code>actionStart</code>
 * and <code>actionEnd</code> around each run. Until {@link #init} runs, or when tracking is off,
 * the calls do nothing.
 * <p>
 * The config file (config:/perfUtil.properties) may hold <code>enabled=true|false</code>
 * (default false) and <code>serviceClass</code>, an IPerfService implementation used when
 * tracking is on (default OOBPerfService).
 */
public class PerfUtil implements IInitializable {

    private static final Logger logger = LoggerFactory.getLogger(PerfUtil.class);

    public static final String ENABLED = "enabled";
    public static final String SERVICE_CLASS = "serviceClass";

    private static volatile PerfUtil s_perfUtil;
    /**
     * This starts as a no-op service and is never set to null, so static calls made before init or
     * after shutdown do nothing.
     */
    private static volatile IPerfService s_service = new NoOpPerfService();
    private static volatile boolean s_tracking;

    private IPerfService m_service;
    private PerfAnalysisThread m_analysisThread;
    private ServiceRegistration<IPerfService> m_registration;

    public static PerfUtil getPerfUtil() {
        return s_perfUtil;
    }

    public static boolean isTrackingEnabled() {
        return s_tracking;
    }

    public IPerfService getPerfService() {
        return m_service;
    }

    /**
     * Reads the config file of the component data and starts the service it names; this
     * instance then becomes the one {@link #getPerfUtil()} returns.
     */
    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        Properties props = new Properties();
        try {
            String configFile = componentData == null ? null : componentData.getConfigFile();
            // With no component data or no config file, the defaults apply and tracking is off.
            InputStream in = configFile == null ? null
                    : FileUtil.getStreamLocatorFactory().getLocationStream(configFile);
            if (in != null) {
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            }
            // Only "true", in any letter case, turns tracking on; any other value turns it off.
            boolean tracking = Boolean.parseBoolean(props.getProperty(ENABLED, "false").trim());
            IPerfService service;
            if (tracking) {
                String cls = props.getProperty(SERVICE_CLASS, OOBPerfService.class.getName()).trim();
                // The named class must implement IPerfService; if it does not, the cast fails and
                // the failure surfaces as an InitializationException.
                service = (IPerfService) ObjectUtil.createObject(cls);
            } else {
                service = new NoOpPerfService();
            }
            // The service is started before it is published in the statics, so static callers
            // never reach one that has not started.
            service.start();

            // The new service is published before the previous instance is stopped. An instance
            // that is initialized again does not stop itself.
            PerfUtil old = s_perfUtil;
            m_service = service;
            s_service = service;
            s_tracking = tracking;
            s_perfUtil = this;
            if (old != null && old != this)
                old.stopService();
            // Published for the handlers, which look the service up in OSGi (Handler.createPerfToken);
            // outside OSGi (library mode) there is no bundle context to publish it in.
            BundleContext context = PortalSystemActivator.getBundleContext();
            if (context != null)
                m_registration = context.registerService(IPerfService.class, service, new Hashtable<String, Object>());

            // Only OOBPerfService gets the analysis thread. It is a daemon thread so it does not
            // keep the JVM running.
            if (service instanceof OOBPerfService) {
                m_analysisThread = new PerfAnalysisThread();
                m_analysisThread.setName("Perf Analysis Thread");
                m_analysisThread.setDaemon(true);
                m_analysisThread.start();
            }
            logger.info("Performance tracking {}", tracking ? "enabled (" + service.getClass().getName() + ")" : "disabled");
        } catch (Exception e) {
            // Any failure, including reading the file or creating the class, becomes an
            // InitializationException. A failure before the statics are set leaves them unchanged.
            throw new InitializationException(e, 1);
        }
    }

    /**
     * Stops the service; actions are no longer recorded.
     */
    @Override
    public void shutdown() {
        // Only the current instance resets the statics. An instance already replaced by a newer
        // init only stops its own service.
        if (s_perfUtil == this) {
            s_tracking = false;
            s_service = new NoOpPerfService();
            s_perfUtil = null;
        }
        stopService();
    }

    private void stopService() {
        if (m_registration != null) {
            m_registration.unregister();
            m_registration = null;
        }
        if (m_analysisThread != null) {
            m_analysisThread.interrupt();
            m_analysisThread = null;
        }
        if (m_service != null)
            m_service.stop();
    }

    /**
     * The token for an action in a category; keep it and pass it to actionStart/actionEnd.
     */
    public static Object actionInit(String category, String name) {
        return s_service.actionInit(category, name);
    }

    public static void actionStart(Object action) {
        // A null token is ignored, so callers need not check what actionInit returned.
        if (action != null)
            s_service.actionStart(action);
    }

    public static void actionEnd(Object action) {
        if (action != null)
            s_service.actionEnd(action, null);
    }

    /**
     * Ends the action and returns its duration in milliseconds, or -1 when it was not timed.
     */
    public static long actionEndX(Object action) {
        // A null token also gives -1.
        Long time = action == null ? null : s_service.actionEnd(action, null);
        return time == null ? -1 : time.longValue();
    }
}
