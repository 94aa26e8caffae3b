package com.talrero.portal.webapp.config;

import java.util.Map;

/**
 * Configuration for a portlet.
 */
public interface ICafPortletConfig
{	/**
	 * Gets a unmodifiable map of portlet init parameter mappings. If a new portlet init
	 * parameter translation rule is defined in the config file, it must be placed in the map.
	 * <br>
	 * The name element specified within the init-param element will determine the entry's
	 * map key.
	 * <br>
	 * The value element specified within the init-param element will determine the entry's
	 * map value.
	 * <br><br>
	 * PRE: the portlet's portlet.xml has been read and parsed.
	 * 
	 * @return a unmodifiable map of portlet init-param mappings; entries are name-String/value-String pairs.  or
	 * an empty map if not mappings are specified.
	 * 
	 */
	public Map<String,String> getInitParamMappings();
}
