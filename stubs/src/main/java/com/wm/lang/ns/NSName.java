/*
 * Stand-in for com.wm.lang.ns.NSName of the integration server client, which no public registry
 * serves: a service name "folder.subfolder:service", split into its folder and service parts.
 */
package com.wm.lang.ns;

public class NSName
{
	private final String folder;
	private final String service;

	private NSName(String folder, String service)
	{
		this.folder = folder;
		this.service = service;
	}

	/**
	 * A name without ':' has an empty folder.
	 */
	public static NSName create(String name)
	{
		if (name == null || name.trim().length() == 0)
			throw new IllegalArgumentException("Empty service name");
		name = name.trim();
		int colon = name.lastIndexOf(':');
		return colon < 0 ? new NSName("", name) : new NSName(name.substring(0, colon), name.substring(colon + 1));
	}

	public String getInterfaceName()
	{
		return folder;
	}

	public String getNodeName()
	{
		return service;
	}

	public String toString()
	{
		return folder.length() == 0 ? service : folder + ':' + service;
	}
}
