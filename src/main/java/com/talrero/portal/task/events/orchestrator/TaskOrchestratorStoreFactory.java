/*
 * Builds and holds one shared orchestrator store whose implementation class is named in
 * configuration properties, and reports or checks storage settings for any such class. Callers
 * hand in the properties with setConfigProps, then getTaskOrchestratorStore loads the named class
 * by reflection, initializes it, and caches it in static state until shutdown clears it. A static
 * map ties the two known implementation class names to storage types, so class names and types can
 * be converted either way. The config and validation helpers build their own short-lived instances
 * and never touch the cached store.
 */
package com.talrero.portal.task.events.orchestrator;

import com.talrero.portal.PortalException;
import com.talrero.portal.task.events.StorageConfig;
import com.talrero.portal.task.events.StorageConfig.StorageType;
import com.talrero.portal.task.events.orchestrator.impl.TaskOrchestratorStoreDbImpl;
import com.talrero.portal.task.events.orchestrator.impl.terracotta.TerracottaTaskOrchestratorStore;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskOrchestratorStoreFactory {
    private static final String KEY_STORE_CLASS = "task.orchestrator.store";
    private static final String DEFAULT_IMPL = "com.talrero.portal.task.events.orchestrator.impl.TaskOrchestratorStoreDbImpl";

    /**
     * Keyed by fully qualified class name; any class missing from this map is reported as UNKNOWN.
     */
    private static final Map<String, StorageType> knownStorageTypes = new HashMap<>();

    static {
       knownStorageTypes.put(TaskOrchestratorStoreDbImpl.class.getName(), StorageType.DATABASE);
       knownStorageTypes.put(TerracottaTaskOrchestratorStore.class.getName(), StorageType.TERRACOTTA);
    }

    /**
     * Starts as the database implementation and is replaced by createStore or
     * setImplementationClass, so getStorageActiveConfig reports the default type until one of
     * those runs.
     */
    private static String implementationClassName = DEFAULT_IMPL;
    private static ITaskOrchestratorStore store;
    private static Properties prop = null;

    private static Logger logger = LoggerFactory.getLogger(TaskOrchestratorStoreFactory.class);

    /**
     * Set the configuration properties
     *
     * @param confProp store configuration
     */
    public static void setConfigProps(Properties confProp) {
        prop = confProp;
    }

    /**
     * setConfigProps must have been called first, or prop.getProperty throws NullPointerException.
     * The cached store is assigned only after initialize returns, so a failing initialize leaves
     * it null and the next call tries again.
     */
    private static void createStore() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        implementationClassName = prop.getProperty(KEY_STORE_CLASS);
        logger.info("Connecting to TEO Store of type " + getStorageTypeForClass(implementationClassName));
        ITaskOrchestratorStore newStore = (ITaskOrchestratorStore) Class.forName(implementationClassName).newInstance();
        newStore.initialize(prop);
        store = newStore;
    }

    public static ITaskOrchestratorStore getTaskOrchestratorStore() throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // Locking the class lets only one thread create and initialize the store, so concurrent
        // first callers all get the same instance.
        synchronized(TaskOrchestratorStoreFactory.class) {
            if (!isStoreInitialized()) {
                createStore();
            }
            return store;
        }
    }

    public static boolean isStoreInitialized() {
        return store != null;
    }

    /**
     * The type comes from the class name even before a store exists, but parameters are added only
     * once a store is live.
     */
    public static StorageConfig getStorageActiveConfig() {
        StorageConfig result = new StorageConfig(StorageType.UNKNOWN);
        result.setStorageType(getStorageTypeForClass(implementationClassName));

        if (store != null) {
            result.setStorageParams(store.getConfigParams());
        }
        return result;
    }

    /**
     * The instance created here is never initialized, since it is only asked to describe the given
     * properties. Any failure is logged, and the result still carries the storage type but no
     * parameters.
     */
    public static StorageConfig getStorageConfig(Properties configuration) {
        String className = configuration.getProperty(KEY_STORE_CLASS, DEFAULT_IMPL);

        StorageConfig result = new StorageConfig(getStorageTypeForClass(className));

        try {
            ITaskOrchestratorStore instance = (ITaskOrchestratorStore) Class.forName(className).newInstance();
            result.setStorageParams(instance.getConfigParams(configuration));
        } catch (Exception e) {
            logger.error("Error while getting Storage Config", e);
        }
        return result;
    }

    /**
     * A missing class key and a class that cannot be loaded or instantiated both become a
     * PortalException; otherwise the instance's own validateConfigParams decides.
     */
    public static void validateStorageConfig(Properties newConfig) throws PortalException {
        String className = newConfig.getProperty(KEY_STORE_CLASS);
        if (className != null) {
            ITaskOrchestratorStore instance = null;
            try {
                instance = (ITaskOrchestratorStore) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new PortalException(e);
            }
            instance.validateConfigParams(newConfig);
        } else {
            throw new PortalException("Missing datasource type");
        }
    }

    /**
     * Scans the map for the first matching value. For example DATABASE yields the
     * TaskOrchestratorStoreDbImpl class name, while UNKNOWN matches no entry and yields an empty
     * string.
     */
    public static String getClassForStorageType(StorageType type) {
        String result = "";
        for (Map.Entry<String, StorageType> each : knownStorageTypes.entrySet()) {
            if (each.getValue().equals(type)) {
                result = each.getKey();
                break;
            }
        }
        return result;
    }

    private static StorageType getStorageTypeForClass(String className) {
        // HashMap accepts a null key, so a null class name also falls through to UNKNOWN.
        StorageType storageType = knownStorageTypes.get(className);
        if (storageType == null) {
            storageType = StorageType.UNKNOWN;
        }
        return storageType;
    }

    public static String getStoreConfigKey() {
        return KEY_STORE_CLASS;
    }

    public static String getImplementationClass() {
        return implementationClassName;
    }

    public static String getDefaultImplementation() {
        return DEFAULT_IMPL;
    }

    public static void setImplementationClass(String className) {
        // Empty names are ignored. A later createStore overwrites this value with the name from
        // the properties.
        if (TaskOrchestratorUtil.isNotEmpty(className)) {
            implementationClassName = className;
        }
    }

    /**
     * The store reference is cleared in finally even when its own shutdown throws, so the next
     * getTaskOrchestratorStore builds and initializes a fresh store.
     */
    public static void shutdown() {
        try {
            if (store != null) {
                store.shutdown();
            }
        } catch (Exception e) {
            logger.warn("Unable to cleanly shutdown store", e);
        } finally {
            store = null;
        }
    }
}
