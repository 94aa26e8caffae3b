package com.talrero.rtl.locator.impl;

import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * IStreamLocator that reads streams from local disk storage.
 * If the location is relative, it will first try to resolve it under the current working directory.
 * If it doesn't find it, it will try to resolve it relative to the root directory (server.home).
 */

public class NullLocator extends FileLocator 
{
	// Extends FileLocator with getRealLocation(String, boolean), resolving using the current working dir first, and relative to the root dir second.
	public static final String NULL_PROTOCOL = "null:/"; 

	/**
	 * Sets the protocol to null:/ and initializes the underlying file locator.
	 * @param config key/value pairs configuration.
	 * @see com.talrero.rtl.locator.IStreamLocator#init(java.util.Properties)
	 */
	public void init(Properties config) throws IOException
	{
		// Overwrites any protocol passed in, so this locator always registers under null:/.
		config.setProperty("protocol", NULL_PROTOCOL);
		super.init(config);
	}

	/**
	 * checkExists is not read; the file is always checked against the current working directory
	 * first.
	 */
	public String getRealLocation(String location, boolean checkExists) throws IOException
	{
		// First see if this relative to cwd:
		location = PathUtil.ensureNoProtocolInPath(PathUtil.ensureForwardSlashes(location));
		File tempFile = new File(location);
		
		if (tempFile.exists())
		{
			return tempFile.getAbsolutePath();
		}
		
		// Determine if server.home is the root directory- in which case return the location - the default.
		if (m_rootDir.equals(location))
		{
			return location;
		}

		// Since the file doesn't exist and is relative, resolve it under the
		// root directory and then check to see if a StreamLocator for this will resolve
		// the path.  If not, return the root directory + the location
		String homeLocation = PathUtil.appendPath(m_rootDir, location);

		// Looks up which locator owns the joined path; the NullLocator is skipped so this does not
		// recurse into itself.
		IStreamLocator streamLocator = StreamLocatorFactory.getStreamLocatorFactory().getLocatorForProtocol(homeLocation);
		if (!(streamLocator instanceof NullLocator))
		{
			String realPath = streamLocator.getRealLocation(homeLocation);
			tempFile = new File(realPath);
			if (tempFile.exists())
			{
				return tempFile.getAbsolutePath();
			}
		}
		
		// Fallback when nothing exists: root directory plus location, even though no file is
		// there.
		return homeLocation;
	}
} // end NullLocator
