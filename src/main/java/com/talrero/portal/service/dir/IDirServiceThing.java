package com.talrero.portal.service.dir;

import java.util.List;

/**
 * The thing that holds a directory service's configuration.
 */
public interface IDirServiceThing
{
	/**
	 * The names of the configuration properties of the directory service.
	 */
	public List<String> readDirServicePropertyNames();
}
