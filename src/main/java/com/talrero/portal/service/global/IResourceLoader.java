package com.talrero.portal.service.global;

import com.talrero.portal.system.IComponent;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resolves resource bundles and resource paths, taking the locale into account.
 */
public interface IResourceLoader extends IComponent {

	/**
	 * This finds correct resource bundle from the system and creates appropriate resource bundle objects in turn
	 * 
	 * @param resourceBundleClass
	 * @param locale
	 * @return The resource bundle or delivered resource bundle class if not found
	 */
	public ResourceBundle getResourceBundle(Class<?> resourceBundleClass, Locale locale);
	
	/**
	 * This finds the location of the resource bundle so in case of multi language it is language dependent as well
	 * 
	 * @param baseResourceName
	 * @return The baseResourceName if not found or full resource name
	 */
	public String getResourceLocation(String baseResourceName);
	
	/**
	 * This finds the location of the resource bundle so in case of multi language it is language dependent as well
	 * 
	 * @param baseResourceName
	 * @param locale
	 * @return The baseResourceName if not found or full resource name
	 */
	public String getResourceLocation(String baseResourceName, Locale locale);
	
}
