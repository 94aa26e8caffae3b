/*
 * Converts one queried MBean into a list of Prometheus statistics. The bean's service key, or for
 * Core beans its id, selects an array of attribute enum constants. For most services each
 * constant's name is read from the bean with getAttribute. For DirServiceCache the bean's
 * attribute list is scanned for names containing a constant's prefix. Read failures print a trace
 * and yield a null value or an empty list.
 */
package com.talrero.rtl.container.metrics;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

class PrometheusMetricFactory {
	/**
	 * Keys are service names, except Memory and Sessions, which are Core bean ids.
	 */
	private static Map<String, IMetric[]> beanAttributesMap = new HashMap<>();
	private static final String CACHE_SERVICE = "Cache";
	private static final String CONNECION_POOL_SERVICE = "ConnectionPool";
	private static final String CONTEXT_SERVICE = "Context";
	private static final String CORE_SERVICE = "Core";
	private static final String CORE_SERVICE_MEMORY = "Memory";
	private static final String CORE_SERVICE_SESSIONS = "Sessions";
	private static final String DIR_SERVICE_CACHE = "DirServiceCache";
	private static final String ID_KEY = "id";
	private static final String ID_KEY_ONE = "id1";
	/**
	 * This is the same platform server that PrometheousMetrics queries, so the beans it passes in
	 * are read here.
	 */
	private static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
	private static final String SERVICE_KEY = "service";
	private static final String TASK_SERVICE = "Task";

	static {
		beanAttributesMap.put(CACHE_SERVICE, CacheStatistic.CacheBeanAttributes.values());
		beanAttributesMap.put(CONNECION_POOL_SERVICE, ConnectionPoolStatistic.ConnectionPoolBeanAttributes.values());
		beanAttributesMap.put(CORE_SERVICE_MEMORY, CoreMemoryStatistic.CoreMemoryBeanAttributes.values());
		beanAttributesMap.put(DIR_SERVICE_CACHE, DirServiceCacheStatistic.DirServiceCacheBeanAttributes.values());
		beanAttributesMap.put(TASK_SERVICE, TaskMechanicsStatistic.TaskMechanicsBeanAttributes.values());
		beanAttributesMap.put(CONTEXT_SERVICE, ContextStatistic.ContextBeanAttributes.values());
		beanAttributesMap.put(CORE_SERVICE_SESSIONS, CoreSessionStatistic.CoreSessionBeanAttributes.values());
	}

	static List<PrometheusStatistic> getPrometheusMetricsForBean(ObjectInstance mBean) {
		String serviceType = mBean.getObjectName().getKeyProperty(SERVICE_KEY);
		ObjectName mBeanName = mBean.getObjectName();
		// A bean whose service is not handled yields an empty list instead of failing the whole
		// scrape.
		switch (serviceType) {
		case CORE_SERVICE:
			// Core beans are distinguished by their id (Memory, Sessions)
			return generateMetricsFromAType(mBeanName, beanAttributesMap.get(getIdPropertyFromBean(mBeanName)));
		case DIR_SERVICE_CACHE:
			return generateMetricsForDirService(mBeanName, beanAttributesMap.get(serviceType));
		case CACHE_SERVICE:
		case CONNECION_POOL_SERVICE:
		case TASK_SERVICE:
		case CONTEXT_SERVICE:
			return generateMetricsFromAType(mBeanName, beanAttributesMap.get(serviceType));
		default:
			return new ArrayList<PrometheusStatistic>();
		}
	}

	/**
	 * True when the attribute name contains any constant's name as a substring, e.g.
	 * dnCacheCapacity contains dnCache.
	 */
	private static boolean checkIfAttributeIsRequired(MBeanAttributeInfo attribute, IMetric[] attributesWanted) {
		return Arrays.asList(attributesWanted).stream().filter((e) -> {
			return attribute.getName().contains(e.getName());
		}).count() != 0L;
	}

	private static String configureMetricName(ObjectName mBeanName, String metricName) {
		String idProperty = getIdPropertyFromBean(mBeanName);
		// Attribute cacheHits on service Cache with id UserCache gives cacheHits_Cache_UserCache.
		// With id1 TaskMechanics.Run Job, averageTime gives averageTime_Task_TaskMechanicsRunJob,
		// since spaces and dots are stripped. With neither id nor id1, the id part becomes the
		// text null.
		return String.format("%s_%s_%s", new Object[] { metricName, mBeanName.getKeyProperty(SERVICE_KEY), idProperty })
				.replaceAll("[ .]", "");
	}

	private static PrometheusStatistic generateDirServiceMetric(IMetric[] attributes, ObjectName mBeanName,
			String nameOfAttr) {
		// Picks the first constant whose prefix the attribute name contains. The full attribute
		// name then builds the metric name, reads the value and chooses the description.
		return Arrays.asList(attributes).stream().filter((attr) -> {
			return nameOfAttr.contains(attr.getName());
		}).map((e) -> {
			return e.getMetric(configureMetricName(mBeanName, nameOfAttr), getValueForAttribute(mBeanName, nameOfAttr),
					nameOfAttr);
		}).findFirst().orElse(null);
	}

	/**
	 * Reads the bean's attribute list first, so only attributes the bean actually has become
	 * statistics. An introspection failure prints a trace and gives no statistics for this bean.
	 */
	private static List<PrometheusStatistic> generateMetricsForDirService(ObjectName mBeanName, IMetric[] attributes) {
		try {
			MBeanInfo info = server.getMBeanInfo(mBeanName);
			MBeanAttributeInfo[] attrInfo = info.getAttributes();
			List<String> attributesNames = Arrays.asList(attrInfo).stream().filter((e1) -> {
				return checkIfAttributeIsRequired(e1, attributes);
			}).map((e1) -> {
				return e1.getName();
			}).collect(Collectors.toList());
			return attributesNames.stream().map((nameOfAttr) -> {
				return generateDirServiceMetric(attributes, mBeanName, nameOfAttr);
			}).filter(Objects::nonNull).collect(Collectors.toList());
		} catch (IntrospectionException | InstanceNotFoundException | ReflectionException e) {
			e.printStackTrace();
			return new ArrayList<PrometheusStatistic>();
		}
	}

	/**
	 * Builds one statistic per constant, in enum order, whether or not the bean has that
	 * attribute. The bean id is passed as the description argument, which the cache enum fills
	 * into its text.
	 */
	private static List<PrometheusStatistic> generateMetricsFromAType(ObjectName mBeanName, IMetric[] attributes) {
		return Arrays.asList(attributes).stream()
				.map((e) -> e.getMetric(configureMetricName(mBeanName, e.getName()),
						getValueForAttribute(mBeanName, e.getName()), getIdPropertyFromBean(mBeanName)))
				.collect(Collectors.toList());
	}

	private static String getIdPropertyFromBean(ObjectName mBeanName) {
		Hashtable<String, String> properties = mBeanName.getKeyPropertyList();
		// Prefers id over id1: Cache and Core beans are queried by id, Task and Context beans by
		// id1.
		return properties.get(ID_KEY) != null ? properties.get(ID_KEY) : properties.get(ID_KEY_ONE);
	}

	private static String getValueForAttribute(ObjectName mBeanName, String nameOfAttribute) {
		try {
			// A missing attribute or failing getter prints a trace and returns null, which becomes
			// the statistic's value; the other attributes are still read.
			return server.getAttribute(mBeanName, nameOfAttribute).toString();
		} catch (InstanceNotFoundException | AttributeNotFoundException | ReflectionException | MBeanException e) {
			e.printStackTrace();
			return null;
		}
	}
}
