/*
 * Declares the component that resolves classes by name and accepts bytecode at runtime, either one
 * class with a resource URI or a map of classes under a group name. Classes can then be checked,
 * unregistered or reloaded singly or by group. Auto-reload is a flag set and read per class name
 * that checkForAutoReload acts on, and getFilePathForClass maps a group and class name to a file
 * path.
 */
package com.talrero.portal.service.classmanager;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentProvider;

import java.util.Map;

public interface IClassManager extends IComponentProvider
{
	/**
	 * Group name for JSP classes, the group the reloadClasses comment refers to.
	 */
	public static final String JSP_CLASS_GROUP_NAME = "JSP";
	public static final String COMPONENT_NAME = "classManager";

	public Class<?> getClass(String className) throws ClassNotFoundException;
	
	public String getClassPath() throws PortalException;
	
	public void registerClass(String name, String resourceURI, byte[] classByteCode) throws PortalException;
	
	public void registerClasses(Map<String, byte[]> map, String classGroupName) throws PortalException;
	
	public void unregisterClass(String name) throws PortalException;
	
	public boolean isClassRegistered(String name) throws PortalException;
	
	public void reloadClass(String name) throws PortalException;

	// Special care for the JSPs. Since they are precompiled an invalidation
	// is necessary if their respective source file modification timestamp 
	// changes.
	public void reloadClasses(String classGroupName) throws PortalException;
	
	public void setAutoReload(String name, boolean autoReload) throws PortalException;
	
	public boolean getAutoReload(String name) throws PortalException;
	
	public void checkForAutoReload() throws PortalException;

	public String getFilePathForClass(String classGroupName, String name);
}
