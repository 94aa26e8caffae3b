package com.talrero.rtl.locator.impl;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalIOException;
import com.talrero.rtl.util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * 
 * This class resolves IStream objects from the OSGi bundle of this class. A
 * prefixPath may be specified through configuration to be appended to all
 * location names passed to this StreamLocator.
 */

public class BundleLocator extends FileLocator {
	/**
	 * the base path.
	 */
	private String prefixPath = null;

	/**
	 * the class constructor.
	 */
	public BundleLocator() {
		// No prefix, so locations resolve from the bundle root.
		super();
	}

	/**
	 * the class constructor.
	 * 
	 * @param prefixPath
	 *            the base path for resolving names relative to
	 */
	public BundleLocator(final String prefixPath) {
		// Backslashes are turned into forward slashes because bundle resource paths use forward
		// slashes.
		this.prefixPath = PathUtil.ensureForwardSlashes(prefixPath);
	}

	/**
	 * this method returns a stream resolved from the bundle of this class.
	 * 
	 * @param location
	 *            [not null] the location from which the stream should be
	 *            resolved
	 * @return an input stream for the resource requested
	 * @exception IOException
	 *                if any exception is encountered
	 */
	@Override
	public InputStream getLocationStream(final String location) throws IOException {

		// The bundle is the one holding this class, so resources of other bundles are not seen.
		final Bundle bundle = FrameworkUtil.getBundle(this.getClass());
		InputStream is = null;
		URL entry = null;
		final String path = makePath(location);

		entry = bundle.getResource(path);
		// A missing resource yields null rather than an exception.
		if (entry != null) {
			is = entry.openStream();
		}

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
	public OutputStream getOutputStream(final String location) throws IOException {
		// Bundle contents are read-only, so writing is refused for every location.
		throw new PortalIOException(Rtl.class, "POP.011.0071", new Object[] { this.getClass().getName() });
	}

	/**
	 * this method always returns null.
	 * 
	 * @param location
	 *            [not null] the input location for resolving locations
	 * @return null
	 * @throws IOException
	 */
	@Override
	public String getRealLocation(final String location) throws IOException {

		// Bundle entries have no file-system path to report.
		return null;
	}

	/**
	 * this method converts a given name into an absolute path by appending a
	 * prefix directory path.
	 * 
	 * @param location
	 *            the name to be interpolated
	 * @return the interpolated path
	 */
	private String makePath(final String location) {
		String path = PathUtil.ensureForwardSlashes(location);
		path = PathUtil.ensureNoProtocolInPath(path);

		if (prefixPath != null) {
			// The prefix is joined in front only when one was configured.
			path = PathUtil.appendPath(prefixPath, path);
		}

		return path;
	}
}
