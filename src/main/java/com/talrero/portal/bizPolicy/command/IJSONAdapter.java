package com.talrero.portal.bizPolicy.command;

import java.util.Map;

/**
 * Converts objects into a form suitable for JSON and can optionally describe their schema.
 */
public interface IJSONAdapter {

    public Object adapt(Object object, IJSONAdapterFactory adapterFactory) throws Exception;

    /**
     * Return the map of the following format: 
     * {
     *     "properties": { "property1": ..., "property1Def": ... },
     *     "required": ["requiredProperty1", ... ]
     * }
     * 
     * @param clazz class to describe
     * @param schemasMap map of registered class schemas
     * @param adapterFactory factory used to adapt nested objects
     * @param usedSchemaNamesMap Used schema names mapped to respective classes. Typically, passed as an argument of getSchemaFields when a subfield has to be traversed 
     * @return the schema fields map; the default implementation returns null
     */
    default public Map<String, Object> getSchemaFields(Class<?> clazz, Map<String, Object> schemasMap, IJSONAdapterFactory adapterFactory, Map<String, Class<?>> usedSchemaNamesMap) throws Exception {
        // Adapters that do not describe a schema keep this default and return null.
        return null;
    };
}
