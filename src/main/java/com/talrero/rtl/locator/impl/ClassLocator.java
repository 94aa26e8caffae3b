package com.talrero.rtl.locator.impl;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalIOException;
import com.talrero.rtl.util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Resolves streams from the class loader of this class, optionally under a prefix path.
 */
public class ClassLocator extends FileLocator
{
	/** the base path */
	private String prefixPath = null;

	/**
	 * the class constructor.
	 */
	public ClassLocator()
	{
		super();
	}

	/**
	 * the class constructor.
	 * 
	 * @param prefixPath
	 *            [interpolation point] [nullable] the base path for resolving
	 *            names relative to
	 */
	public ClassLocator(String prefixPath)
	{
		// A null prefix leaves locations resolved from the class-path root.
		this.prefixPath = PathUtil.ensureForwardSlashes(prefixPath);
	}

	/**
	 * the class constructor.
	 * 
	 * @param prefixPath
	 *            [interpolation point] [nullable] the base path for resolving
	 *            names relative to
	 * @param protocol
	 *            [interpolation point] [not null] the protocol alias used to
	 *            access locations resolved by this StreamLocator
	 */
	public ClassLocator(String prefixPath, String protocol)
	{
		this(prefixPath);
		// Overrides the protocol alias inherited from FileLocator.
		this.m_protocol = protocol;
	}

	/**
	 * this method returns a stream resolved from the current class loader.
	 * 
	 * @param location
	 *            [not null] the location from which the stream should be
	 *            resolved
	 *            
	 * @return an input stream for the resource requested
	 * 
	 * @exception IOException
	 *                if any exception is encountered
	 */
	@Override
	public InputStream getLocationStream(String location) throws IOException
	{
		InputStream is = null;
		String path = makePath(location);
		
		// Returns null when the resource is not on the class path.
		if (path != null)
			is = this.getClass().getClassLoader().getResourceAsStream(path);
		
		return is;
	}

	/**
	 * this method always throws a PortalIOException.
	 * 
	 * @param location
	 *            [not null] the location for which the stream should be
	 *            returned
	 * @return never returns normally
	 * @exception IOException
	 *                always
	 */
	public OutputStream getOutputStream(String location) throws IOException
	{
		// Class-path resources are read-only, so writing is refused for every location.
		throw new PortalIOException(Rtl.class, "POP.011.0071", new Object[] {this.getClass().getName()});
	}
	
	/**
	 * Resolve real path for given location
	 * on class loader
	 */
	@Override
	public String getRealLocation (String location) throws IOException
	{
		
	String path = makePath(location);
	String filePath = null;
		// Returns the resource URL as a string, which may be a jar URL rather than a file path.
		if (location != null)
		{
			URL url = this.getClass().getClassLoader().getResource(path);
			if (url != null) 
				filePath = url.toString();
		}
		return filePath;
		
	}

	/**
	 * this method converts a given name into an absolute path by appending a
	 * prefix directory path.
	 * 
	 * @param location
	 *            the name to be interpolated
	 * @return the interpolated path
	 */
	protected String makePath(String location)
	{
		// Any protocol prefix is stripped so class-loader lookup sees a plain relative path.
		String path = PathUtil.ensureForwardSlashes(location);
		path = PathUtil.removeStartingSlash(PathUtil.ensureNoProtocolInPath(path));

		if (prefixPath != null)
			path = PathUtil.appendPath(prefixPath, path);

		return path;
	}

}
