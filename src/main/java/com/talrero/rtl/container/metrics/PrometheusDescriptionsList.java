/*
 * Holds the English help texts for the Prometheus statistics as a Java resource bundle, keyed by
 * the description keys the attribute enums carry. Groups cover cache, connection pool, context,
 * core memory, core session, directory service cache and task mechanics statistics. Only the four
 * cache texts contain a {0} placeholder, which CacheBeanAttributes fills with the bean id through
 * MessageFormat. The other texts are used as written.
 */
package com.talrero.rtl.container.metrics;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle answers getString lookups from the key-value pairs that getContents returns.
 * Asking for a key that is not listed raises MissingResourceException.
 */
public class PrometheusDescriptionsList extends ListResourceBundle {

    /**
     * Each row is a key followed by its text. A key must equal, character for character, the key
     * held by an attribute enum constant, because lookup is by exact string.
     */
    @Override
    protected Object[][] getContents()
    {
        // The memory texts state megabytes and the timing texts milliseconds, but those units come
        // only from this text; values are passed through as read. In the cache texts,
        // MessageFormat treats a single quote as quoting, so a literal apostrophe there would have
        // to be doubled.
        return new Object[][] {
            { "prometheus.metrics.description.cache.statistic.max.size" , "The maximum number of items to keep in the {0} cache." },
            { "prometheus.metrics.description.cache.statistic.cashe.size" , "The number of items stored in the {0} cache."},
            { "prometheus.metrics.description.cache.statistic.cache.hits" , "The number of items found in the {0} cache."},
            { "prometheus.metrics.description.cache.statistic.cache.misses" , "The number of items not found in the {0} cache."},

            { "prometheus.metrics.description.connection.pool.statistic.idle.size" , "The number of idle connection objects, available in the pool."},
            { "prometheus.metrics.description.connection.pool.statistic.max.size" , "The maximum number of objects in this pool."},
            { "prometheus.metrics.description.connection.pool.statistic.pool.size" , "The total number of objects in the pool that consist of checked out and idle connection objects."},
            { "prometheus.metrics.description.connection.pool.statistic.checkinCalls" , "The number of calls to return connection objects to the pool."},
            { "prometheus.metrics.description.connection.pool.statistic.checkoutCalls" , "The number of calls to obtain connection objects from the pool."},

            { "prometheus.metrics.description.context.statistic.total.time" , "The total time required to complete all actions of this type, in milliseconds."},
            { "prometheus.metrics.description.context.statistic.average.time" , "The average time required to complete the action of this type, in milliseconds."},
            { "prometheus.metrics.description.context.statistic.num.actions" , "The total number of completed actions of this type."},
            { "prometheus.metrics.description.context.statistic.peak.time" , "The longest period of time required to complete an action of this type, in milliseconds."},

            { "prometheus.metrics.description.core.memory.statistic.free.memory" , "The amount of free memory available for the Java Virtual Machine that runs My webMethods Server, in megabytes."},
            { "prometheus.metrics.description.core.memory.statistic.max.memory" , "The maximum amount of memory, available for the Java Virtual Machine that runs My webMethods Server, in megabytes."},

            { "prometheus.metrics.description.core.session.statistic.active.users" , "The total number of authenticated users, without system sessions."},
            { "prometheus.metrics.description.core.session.statistic.total.sessions" , "The total number of created sessions, including active user sessions and system sessions."},

            { "prometheus.metrics.description.dir.service.statistic.dn.cache.capacity" , "The maximum number of entries that the DN (Distinguished Name) cache can hold."},
            { "prometheus.metrics.description.dir.service.statistic.dn.cache.size" , "The number of entries, currently available in the DN (Distinguished Name) cache."},
            { "prometheus.metrics.description.dir.service.statistic.query.cache.capacity" , "The maximum number of entries that the query cache can hold."},
            { "prometheus.metrics.description.dir.service.statistic.query.cache.size" , "The number of entries, currently available in the query cache."},

            { "prometheus.metrics.description.task.mechanics.statistic.total.time" , "The total time required to complete all actions of this type, in milliseconds."},
            { "prometheus.metrics.description.task.mechanics.statistic.average.time" , "The average time required to complete the action of this type, in milliseconds."},
            { "prometheus.metrics.description.task.mechanics.statistic.peak.time" , "The longest period of time required to complete an action of this type, in milliseconds."},
        };
    }
}
