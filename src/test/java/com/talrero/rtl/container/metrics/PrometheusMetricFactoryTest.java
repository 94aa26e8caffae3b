/*
 * Registers small BaseMBean subclasses on the platform MBean server and checks the Prometheus
 * samples PrometheusMetricFactory builds from them. The service key in the object name decides
 * whether any samples are made. Metric names join the attribute, the service and the id,
 * lowercased with spaces and dots dropped. Each sample carries HELP and TYPE lines, and its value
 * follows the labels. Every registration is recorded so the After method can remove it from the
 * process-wide server.
 */
package com.talrero.rtl.container.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;

import com.talrero.management.jmx.mbeans.BaseMBean;

/** Portal MBeans (as BaseMBean subclasses) turned into Prometheus samples. */
public class PrometheusMetricFactoryTest {

    /**
     * The platform server is shared by the whole JVM, so beans registered here stay visible to
     * later tests until they are unregistered.
     */
    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
    /**
     * Holds the names registered by the current test; register fills it and unregister walks it
     * after the test.
     */
    private final List<ObjectName> registered = new ArrayList<ObjectName>();

    /**
     * Both getters match the names given to generateAttribute, which the expected metric names
     * depend on.
     */
    public static class MemoryBean extends BaseMBean {
        public MemoryBean() { super("memory"); }
        public long getFreeMemory() { return 512; }
        public long getMaxMemory() { return 2048; }
        @Override protected void defineAttributes(List<MBeanAttributeWrapper> list) {
            list.add(generateAttribute("freeMemory"));
            list.add(generateAttribute("maxMemory"));
        }
    }

    /**
     * Mixes three int counters with one String attribute; the test expects three samples, so the
     * string attribute yields none.
     */
    public static class DirCacheBean extends BaseMBean {
        public DirCacheBean() { super("dircache"); }
        public int getDnCacheSize() { return 3; }
        public int getDnCacheCapacity() { return 100; }
        public int getQueryCacheSize() { return 7; }
        public String getServiceName() { return "ldap"; }
        @Override protected void defineAttributes(List<MBeanAttributeWrapper> list) {
            list.add(generateAttribute("dnCacheSize"));
            list.add(generateAttribute("dnCacheCapacity"));
            list.add(generateAttribute("queryCacheSize"));
            list.add(generateAttribute("serviceName"));
        }
    }

    /**
     * Four long counters, and the Cache test expects a sample for each of them.
     */
    public static class CacheBean extends BaseMBean {
        public CacheBean() { super("cache"); }
        public long getCacheHits() { return 10; }
        public long getCacheMisses() { return 2; }
        public long getCacheSize() { return 5; }
        public long getMaxSize() { return 50; }
        @Override protected void defineAttributes(List<MBeanAttributeWrapper> list) {
            list.add(generateAttribute("cacheHits"));
            list.add(generateAttribute("cacheMisses"));
            list.add(generateAttribute("cacheSize"));
            list.add(generateAttribute("maxSize"));
        }
    }

    /**
     * Records the name the server hands back, so cleanup removes exactly what was registered.
     */
    private ObjectInstance register(Object bean, String name) throws Exception {
        ObjectInstance oi = SERVER.registerMBean(bean, new ObjectName(name));
        registered.add(oi.getObjectName());
        return oi;
    }

    /**
     * Runs after each test even when an assertion fails, so no bean is left behind. A leftover
     * bean would make a later registerMBean under the same name throw
     * InstanceAlreadyExistsException.
     */
    @After
    public void unregister() throws Exception {
        for (ObjectName n : registered) {
            SERVER.unregisterMBean(n);
        }
    }

    /** metric name -> full text of its sample. */
    private static Map<String, String> byName(List<PrometheusStatistic> stats) {
        // TreeMap keeps names sorted, so the key set shown in failure messages is stable; two
        // samples with the same name would leave only the last.
        Map<String, String> m = new TreeMap<String, String>();
        for (PrometheusStatistic s : stats) {
            // Adds the host label before rendering, so every sample line carries {host="h1"},
            // which the pattern checks below rely on.
            s.addLabels("host", "h1");
            m.put(s.getStatName(), s.toString());
        }
        return m;
    }

    @Test
    public void coreMemoryBeanGivesGaugesWithHelpAndLabels() throws Exception {
        ObjectInstance oi = register(new MemoryBean(), "portaltest:service=Core,id=Memory");

        Map<String, String> m = byName(PrometheusMetricFactory.getPrometheusMetricsForBean(oi));

        assertEquals(m.keySet().toString(), 2, m.size());
        // \R splits on any line-break sequence, so the checks hold whatever separator toString
        // uses.
        String[] lines = m.get("sag_mws_freememory_core_memory").split("\\R");
        assertTrue(lines[0], lines[0].startsWith("# HELP sag_mws_freememory_core_memory The amount of free memory available"));
        assertEquals("# TYPE sag_mws_freememory_core_memory gauge", lines[1]);
        // The trailing \d+ accepts any number after the value, so the check does not depend on a
        // particular timestamp.
        assertTrue(lines[2], lines[2].matches("sag_mws_freememory_core_memory\\{host=\"h1\"\\} 512 \\d+"));
        assertTrue(m.get("sag_mws_maxmemory_core_memory").contains("} 2048 "));
    }

    @Test
    public void dirServiceCacheTakesEveryMatchingAttribute() throws Exception {
        // The id "LDAP 1.main" becomes the suffix ldap1main: it is lowercased and the space and
        // the dot are removed.
        ObjectInstance oi = register(new DirCacheBean(), "portaltest:service=DirServiceCache,id=LDAP 1.main");

        Map<String, String> m = byName(PrometheusMetricFactory.getPrometheusMetricsForBean(oi));

        // Three samples from four attributes, because the String serviceName gives none.
        assertEquals(m.keySet().toString(), 3, m.size());
        assertTrue(m.get("sag_mws_dncachesize_dirservicecache_ldap1main").contains("} 3 "));
        assertTrue(m.get("sag_mws_dncachecapacity_dirservicecache_ldap1main").contains(
            "The maximum number of entries that the DN (Distinguished Name) cache can hold."));
        assertTrue(m.get("sag_mws_querycachesize_dirservicecache_ldap1main").contains("} 7 "));
    }

    @Test
    public void cacheHelpNamesTheCache() throws Exception {
        // The id "User Cache" becomes usercache in the metric name but appears as written in the
        // help text below.
        ObjectInstance oi = register(new CacheBean(), "portaltest:service=Cache,id=User Cache");

        Map<String, String> m = byName(PrometheusMetricFactory.getPrometheusMetricsForBean(oi));

        assertEquals(m.keySet().toString(), 4, m.size());
        String hits = m.get("sag_mws_cachehits_cache_usercache");
        assertTrue(hits, hits.startsWith("# HELP sag_mws_cachehits_cache_usercache The number of items found in the User Cache cache."));
        assertTrue(hits, hits.contains("} 10 "));
    }

    @Test
    public void otherServicesGiveNoSamples() throws Exception {
        // Same bean as the first test, now under service Other, showing that the service key alone
        // decides whether samples are made.
        ObjectInstance oi = register(new MemoryBean(), "portaltest:service=Other,id=Memory");

        assertTrue(PrometheusMetricFactory.getPrometheusMetricsForBean(oi).isEmpty());
    }
}
