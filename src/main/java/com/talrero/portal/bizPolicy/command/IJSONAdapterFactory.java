package com.talrero.portal.bizPolicy.command;

import java.util.Map;

/**
 * Picks a suitable adapter for each object. Adapters call back into it for nested values.
 */
public interface IJSONAdapterFactory {

    public Object adapt(Object obj) throws Exception;
    
    /**
     * Build a map describing an object schema.
     * 
     * @param cls class to describe
     * @param schemasMap Map of registered class schemas which is passed by reference. Method should add newly registered schemas to that map.
     * @param usedSchemaNamesMap Used schema names mapped to respective classes.
     * @return Map describing an object schema or null if not found.
     */
    public Map<String, Object> getSchemaFields(Class<?> cls, Map<String, Object> schemasMap, Map<String, Class<?>> usedSchemaNamesMap) throws Exception; 
    
}
