package com.talrero.portal.system;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Read-only data a component is created and initialized from: a property map, a config element or
 * text, a URI, and the class and config file named by them.
 */
public interface IInitializableComponentData
{
	public IURI getURI();

	public String getComponentClassName();

	public Element getConfig();

	/**
	 * Returns the config as text, as opposed to the element returned by getConfig.
	 */
	public String getConfigStream();

	public Map<String, Object> getProperties();

	public String getConfigFile();
}
