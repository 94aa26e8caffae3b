package com.talrero.portal.webapp.config;

import java.util.Map;

/**
 * Configuration for hosted Webapps.
 */
public interface ICafWebAppConfig
{
    /**
     * Gets a unmodifiable map of context parameters from web.xml
     * 
     * @return a unmodifiable map of context param names to decoded values
     */
    Map<String, String> getContextParams();
    
	/**
	 * Gets a unmodifiable map of env-entry mapping rules from the application web.xml.
	 * 
	 * @return a unmodifiable map of env-entry rules; entries are env-entry-name-String/TypedValue pairs;
	 * an empty map if no env-entry mappings were done
	 */
	Map<String,TypedValue> getEnvEntries(); 

	   
    /**
     * Gets a unmodifiable map of resource-ref mapping rules. If a new resource-ref
     * translation rule is defined in the config file, it must be placed in the map.
     * <br>
     * The resource-ref-name element specified within the web.xml resource-ref element
     * will determine the entry's map key.
     * <br><br>
     * PRE: the application's web.xml has been read and parsed.
     * 
     * @return a unmodifiable map of resource-ref rules; entries are name-String/TypedValue pairs;
     * an empty map if no resource-ref mappings were done
     */
    public Map<String,TypedValue> getResourceRefMappings();


   /**
     * Gets a unmodifiable map of resource-env-ref mapping rules. If a new resource-env
     * translation rule is defined in the config file, it must be placed in the map.
     * <br>
     * The resource-env element specified within the web.xml resource-env element
     * will determine the entry's map key.
     * <br><br>
     * PRE: the application's web.xml has been read and parsed.
     * 
     * @return a unmodifiable map of resource-env-ref rules; entries are name-String/TypedValue pairs;
     * an empty map if no resource-env-ref mappings were done
     */
    public Map<String,TypedValue> getResourceEnvRefMappings();

	/**
	 * Get logical <-> physical role mappings
	 * PRE: the application's web.xml has been read and parsed; the map may be empty
	 * 
	 * @return a unmodifiable map of logical role mappings; entries are logical-role-String/physical-roles; 
     * an empty map if no mappings were done
     * physical-roles -- comma-separated list of physical roles that are assigned to the given logical role.
	 */
	public Map<String,String> getLogicalRoleMappings();

}
