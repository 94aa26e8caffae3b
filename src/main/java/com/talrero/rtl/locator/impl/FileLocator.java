package com.talrero.rtl.locator.impl;

import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * IStreamLocator that reads streams from local disk storage.
 */

public class FileLocator implements IStreamLocator 
{
	/**
	 * Every OS that is neither Windows nor exactly "aix" is reported as Solaris.
	 */
	public static final int OS_TYPE_WINDOWS = 1;
	public static final int OS_TYPE_AIX = 2;
	public static final int OS_TYPE_SOLARIS = 3;

	protected String m_rootDir = null;
	protected String m_protocol = null;

	
	public FileLocator()
	{
		
	}
	
	public FileLocator(String dir, String protocol)
	{
		m_rootDir = dir;
		m_protocol = protocol;
	}
	
	
	/**
	 * Called by the StreamLocatorFactory, to initialize the IStreamLocator with the configuration.
	 * @param config key/value pairs configuration.
	 * @see com.talrero.rtl.locator.IStreamLocator#init(java.util.Properties)
	 */
    public void init(Properties config) throws IOException
    {
		// A missing rootDir leaves m_rootDir null, and locations are then returned unprefixed.
		m_rootDir = config.getProperty("rootDir");
		
		if(m_rootDir!=null)
		{
			 // Do not change UNC dir to relative path on Windows
			 if(m_rootDir.startsWith("\\\\") && (getOSType()==OS_TYPE_WINDOWS))
			 {
				 // UNC roots keep backslashes and get a trailing one, since the forward-slash
				 // normalisation below is skipped for them.
				 if(!m_rootDir.endsWith("\\")) // Sanity check
				 {
					 m_rootDir += "\\";
				 }
			 }
			 else
			 {
			 	// For example "file:/c:\\data" becomes "c:/data/" so appendPath can join on it.
			 	m_rootDir = PathUtil.ensureTrailingSlash(PathUtil.ensureForwardSlashes(PathUtil.ensureNoProtocolInPath(m_rootDir)));
			 }
		}

		m_protocol = config.getProperty("protocol");
    }

	public String getProtocol() 
	{
		return m_protocol;
	}

	
	/**
	 * Streams the given location.
	 * @param location the location to stream.
	 * @return InputStream of the location.
	 * @see com.talrero.rtl.locator.IStreamLocator#getLocationStream(java.lang.String)
	 */
	public InputStream getLocationStream(String location) throws IOException
	{
		String realLocation = getRealLocation(location);

		if (realLocation != null)
		{
			File file = new File(realLocation);

			if(file.exists())
			{
				return new FileInputStream(file);
			}
		}

		return null;
	}

	
	/**
	 * Returns a stream for saving and retrieving the given location.
	 * @param location the location to stream.
	 * @return OutputStream for saving the location.
	 * @see com.talrero.rtl.locator.IStreamLocator#getPersistentStream(java.lang.String)
	 */
	public OutputStream getPersistentStream(String location) throws IOException
	{
		String realLocation = getRealLocation(location);
		realLocation = PathUtil.ensureNoProtocolInPath(realLocation);
		// Creates missing parent directories so the FileOutputStream below can be opened; a path
		// with no parent would throw here.
		new File(realLocation).getParentFile().mkdirs();
		
		return new FileOutputStream(realLocation);
	}

	/**
	 * Gets the location on disk of the specified logical location.
	 * @param location logical location.
	 * @return String location on disk.
	 * @see com.talrero.rtl.locator.IStreamLocator#getRealLocation(java.lang.String)
	 */
	public String getRealLocation(String location) throws IOException
	{
		if(location==null) return null;
		
		String rootDir = m_rootDir;
		
		// Check for root in location
		if(location.length()>2 && location.charAt(1)==':') 
		{
			rootDir = null;
		}
		
		// Check for root in location (on UNC windows paths)
		if(location.startsWith("\\\\") && (getOSType()==OS_TYPE_WINDOWS))
		{
			// UNC paths on Windows are returned untouched, without protocol stripping or slash
			// changes.
			return location;
		}

		// On non-Windows systems a leading separator means an absolute path.
		if ( location.length() > 0 && getOSType() != OS_TYPE_WINDOWS && location.charAt(0) == File.separatorChar)
		{
			rootDir = null;
		}

		if(rootDir==null)
		{
			return PathUtil.ensureNoProtocolInPath(PathUtil.ensureForwardSlashes(location));
		}
		else
		{
			return PathUtil.appendPath(rootDir, PathUtil.ensureNoProtocolInPath(PathUtil.ensureForwardSlashes(location)));
		}
	}
	
	public int getOSType()
	{
	    // Lower-cased so the Windows check matches names like "Windows XP".
	    String os = System.getProperty("os.name").toLowerCase();

	    if(os.indexOf("windows")>-1) // System.getProperty("os.name") could be "Windows XP" or another windows name
	    {
	    	return OS_TYPE_WINDOWS;
	    }

	    if(os.equals("aix"))
	    {
	    	return OS_TYPE_AIX;
	    }
	    
	    return OS_TYPE_SOLARIS;
	} 
}
