package com.talrero.portal.mech.classmanager;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;

import java.util.Map;

/**
 * Deprecated; reloads classes at runtime, by thing type or by changed timestamp.
 */
@Deprecated
public interface IClassManagerMechanics extends IMechanics
{
	/**
	 * Reloads all classes for a given thingType
	 * @param aThingType
	 * @throws PortalException
	 */
	void reloadClassesForThingType( String aThingType ) throws PortalException;


	/**
	 * Checks and reloads any classes that have been modified (checks timestamp)
	 * @throws PortalException
	 */
	void checkAndReloadClasses() throws PortalException;

	/**
	 * Registers a new class and/or overwrites an existing class for a given class name
	 * @param aFileMap A map of javaFileName to java source file, fileName and extension
	 * @param aClassName
	 * @throws PortalException
	 */
	void registerClassesFromFiles( Map<String, String> aFileMap, String aClassName ) throws PortalException;
}
