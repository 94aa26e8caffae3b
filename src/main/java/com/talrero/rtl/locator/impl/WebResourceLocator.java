package com.talrero.rtl.locator.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.RuntimeUtilOsgi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * IStreamLocator that accepts "web" protocol and resolves the protocol into a
 * resource using ServletContext of deployed WAR to which file path belongs. Example
 * of this protocol:
 * <p><code>web:/ccs/components/php/index.php</code>.
 * <p>In this example the first path segment <code>ccs</code> is the web context name
 * under which application resource exists. The rest of the path (after <code>ccs/</code>)
 * is relative path to resource within that application/context.
 * 
 * @see com.talrero.rtl.locator.IStreamLocator
 */

public class WebResourceLocator implements IStreamLocator
{
	public static final String PROTOCOL = "web:/";
	
	/**
	 * Called by the StreamLocatorFactory, to initialize the IStreamLocator with the configuration.
	 * @param properties key/value pairs configuration.
	 * @see com.talrero.rtl.locator.IStreamLocator#init(java.util.Properties)
	 */
	public void init(Properties properties) throws IOException {
		
		// nothing to do
	}

	/**
	 * Gets the protocol. A protocol is a string like "file" or "ftp" which is used
	 * to look up a stream locator associated with the protocol.
	 * @return the protocol.
	 * @see com.talrero.rtl.locator.IStreamLocator#getProtocol() 
	 */
	public String getProtocol() throws IOException
	{
		return PROTOCOL;
	}

	/**
	 * Streams the given location.
	 * @param location the location to stream.
	 * @return InputStream of the location.
	 * @see com.talrero.rtl.locator.IStreamLocator#getLocationStream(java.lang.String)
	 */
	public InputStream getLocationStream(String location) throws IOException
	{
		// Null or empty locations yield null rather than an exception.
		if(StringTools.isEmpty(location)) {
			
			return null;
		}
		
		location = PathUtil.ensureNoProtocolInPath(location);
		// The first segment names the web context; for example "web:/ccs/a.php" gives "ccs" and
		// relative path "a.php".
		String webAppName = PathUtil.getFirstPathSegment(location);
		
		if (StringTools.isEmpty(webAppName)) {
			return null;
		}
		
		String relPath = PathUtil.stripFirstSegment(location);
		
		// A location naming only the context, with no resource path, yields null.
		if (StringTools.isEmpty(relPath)) {
			return null;
		}
		
		ServletContext servletContext = RuntimeUtilOsgi.getServletContext(webAppName);
		if (servletContext == null) {
			
			// No deployed web app with that name gives null.
			return null;
		}
		return servletContext.getResourceAsStream(relPath);
	}

	/**
	 * Gets the URL of the resource at the specified location.
	 * @param location to get real location for, if one exists.
	 * @return String URL of the resource, or null if it cannot be resolved.
	 * @see com.talrero.rtl.locator.IStreamLocator#getRealLocation(java.lang.String)
	 */
	public String getRealLocation(String location) throws IOException
	{
		if(StringTools.isEmpty(location)) {
			
			return null;
		}
		
		location = PathUtil.ensureNoProtocolInPath(location);
		String webAppName = PathUtil.getFirstPathSegment(location);
		
		if (StringTools.isEmpty(webAppName)) {
			return null;
		}
		
		String relPath = PathUtil.stripFirstSegment(location);
		
		if (StringTools.isEmpty(relPath)) {
			return null;
		}

		ServletContext servletContext = RuntimeUtilOsgi.getServletContext(webAppName);
		if (servletContext == null) {
			
			return null;
		}
		
		URL resource = servletContext.getResource(relPath);
		if(resource!= null) {
			// The resource URL from the servlet container is returned as a string, not a file
			// path.
			return resource.toString();
		}
		return null;
	}

	/**
	 * Returns a stream for saving and retrieving the given location. Since this
	 * protocol is meant for accessing built-in web resources only, this method 
	 * always returns null to indicate that streaming is not supported.
	 * @param location the location to stream.
	 * @return OutputStream for saving the location.
	 * @see com.talrero.rtl.locator.IStreamLocator#getPersistentStream(java.lang.String)
	 */
	public OutputStream getPersistentStream(String location) throws IOException {
		
		return null;
	}
}
