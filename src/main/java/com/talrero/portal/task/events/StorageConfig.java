/*
 * Holds one storage choice for the orchestrator: a StorageType plus free-form string parameters.
 * TaskOrchestratorManager reads it from, and writes it to, its properties file. The parameter map
 * is copied on both get and set, so a caller's map and this object never share entries.
 */
package com.talrero.portal.task.events;

import java.util.HashMap;
import java.util.Map;

public class StorageConfig
{        
        /**
         * Storage types for Orchestrator.
         */
        public enum StorageType { UNKNOWN, DATABASE, TERRACOTTA };
        
        /**
         * The UNKNOWN default is always replaced, because the only constructor assigns its
         * argument to this field.
         */
        private StorageType       storageType                     = StorageType.UNKNOWN;
        
        private Map<String,String> params = new HashMap<String,String>();
        
        public StorageConfig(StorageType type)
        {
            storageType = type;
        }
        
        /**
         * Retrieve storage type.
         * 
         * @return storageType
         */
        public StorageType getStorageType()
        {
            return storageType;
        }
        
        /**
         * Set storage to given type.
         * 
         * @param type
         */
        public void setStorageType(StorageType type)
        {
            storageType = type;
        }

        /**
         * Get storage parameters.
         * 
         * @return Map (String:String) 
         */
        public Map<String,String> getStorageParams()
        {
            return new HashMap<String,String>(params);
        }
        /**
         * Set storage parameters.
         * 
         * @param newParams
         */
        public void setStorageParams(Map<String,String> newParams)
        {
            params.clear();
            // A null map is accepted and simply leaves the parameters empty after the clear.
            if (newParams != null)
                params.putAll(newParams);
        }
        

        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("StorageConfig: ")
                .append("Type->")
                .append(storageType.toString());

                // Example: DATABASE with one parameter url=x gives "StorageConfig:
                // Type->DATABASE", then a newline, "Parameters:", a newline, and "url = x" with a
                // trailing newline. With no parameters only the first part appears. With several
                // entries the HashMap order is unspecified.
                if (!params.isEmpty()) {
                    sb.append("\nParameters:\n");
                for (Map.Entry<String, String> each: params.entrySet()) {
                    sb.append(each.getKey())
                        .append(" = ")
                        .append(each.getValue())
                        .append('\n');
                }
            }            
            return sb.toString();
        }
        
}
