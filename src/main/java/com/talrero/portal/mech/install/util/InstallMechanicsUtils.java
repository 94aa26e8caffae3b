package com.talrero.portal.mech.install.util;

import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Reads and writes deploy maps: properties files (deployMap.properties and its kin) that map the
 * name of each deployed component file to the modification time it had when it was installed.
 */
public class InstallMechanicsUtils
{
	/**
	 * This class has static methods only and is never instantiated.
	 */
	private InstallMechanicsUtils()
	{
	}

	/**
	 * Loads the deploy map at the location; a missing file gives an empty map. The map is
	 * synchronized and sorted by component name.
	 */
	public static Map<String, String> loadDeployMap(String location) throws IOException
	{
		Properties properties = FileUtil.loadPropertiesFile(location);
		// TreeMap keeps component names sorted, so iterating the map follows name order.
		Map<String, String> deployMap = new TreeMap<String, String>();
		for (String name : properties.stringPropertyNames())
		{
			deployMap.put(name, properties.getProperty(name));
		}
		// Callers iterating the returned map must hold its lock, as persistDeployMap does.
		return Collections.synchronizedMap(deployMap);
	}

	/**
	 * Writes the deploy map to the location, replacing the file.
	 */
	public static void persistDeployMap(Map<String, String> deployMap, String location) throws IOException
	{
		Properties properties = new Properties();
		// Locking the map itself matches the lock a synchronizedMap wrapper uses, so writers
		// through the wrapper wait while entries are copied.
		synchronized (deployMap)
		{
			for (Map.Entry<String, String> entry : deployMap.entrySet())
			{
				// Properties rejects null keys and values, so such entries are skipped instead of
				// failing the write.
				if (entry.getKey() != null && entry.getValue() != null)
					properties.setProperty(entry.getKey(), entry.getValue());
			}
		}
		FileUtil.savePropertiesFile(location, properties);
	}
}
