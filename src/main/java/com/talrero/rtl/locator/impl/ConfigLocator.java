package com.talrero.rtl.locator.impl;

import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This StreamLocator extends FileLocator to give it the following features:<br/>
 * <br/>
 * 1. reading a stream FIRST tries to read from disk location and if that file
 * does not exist in the disk location it tries to read it from the default
 * config fallback locator.<br/>
 * <br/>
 * 2. writing a stream ALWAYS writes stream to disk location.<br/>
 */
public class ConfigLocator extends FileLocator {

	/**
	 * Missing files are read from the bundled defaults under default.config.path.
	 */
	IStreamLocator fallBackLocator = (RuntimeUtil.isInOsgiRuntime() 
			  ? new BundleLocator(System.getProperty("default.config.path", "config/default/"))
			  : new ClassLocator(System.getProperty("default.config.path", "config/default/")));

	
	/**
	 * the class constructor.
	 */
	public ConfigLocator() {
		super();
	}

	/**
	 * the class constructor.
	 * 
	 * @param dir
	 *            [interpolation point] [not null] the directory relative to
	 *            which the locator is resolving the locations of StreamLocator
	 *            objects
	 * @param protocol
	 *            [interpolation point] [not null] the protocol alias used to
	 *            access locations resolved by this StreamLocator
	 */
	public ConfigLocator(String dir, String protocol) {
		super(dir, protocol);
	}

	/**
	 * this method returns a stream resolved from the first try disk location
	 * then from the fallback locator.
	 * 
	 * @param location
	 *            [not null] the location from which the stream should be
	 *            resolved
	 * @return an input stream for the resource requested
	 * @exception IOException
	 *                if any exception is encountered
	 */
	@Override
	public InputStream getLocationStream(String location) throws IOException {
		
		// Passing false means reading never copies the default onto disk.
		String realLocation = getRealLocation(location, false);
		if (realLocation != null) {
			File file = new File(realLocation);
			if (file.exists()) {
				return new FileInputStream(file);
			}
		}
		
		// May return null when neither disk nor defaults hold the location.
		return fallBackLocator.getLocationStream(location);
	}

	/**
	 * this method resolves the location as an output stream to be used. this
	 * stream will deposit the resulting input to disk location
	 * 
	 * @param location
	 *            [not null] the location to be resolved for output
	 * @return an OutputStream which gets saved to the filesystem
	 * @exception IOException
	 *                if any exception is encountered
	 */
	@Override
	public OutputStream getPersistentStream(String location)
			throws IOException {
		// Writes always go to disk, whether or not the file already exists.
		String realLocation = getRealLocation(location, false);
		File file = new File(realLocation);
		File dir = file.getParentFile();
		// Creates the missing parent folders so the first save of a new config succeeds.
		dir.mkdirs();
	    return new FileOutputStream(realLocation);
	}

	/**
	 * this method resolves the real disk location for the input location.
	 * 
	 * @param location
	 *            [not null] the input location for resolving locations
	 * @return a physical path
	 * @throws IOException
	 */
	@Override
	public String getRealLocation(String location) throws IOException {
		return getRealLocation(location, false);
	}
	
	/**
	 * this method resolves real locations for input location; if useFallBack
	 * is set and the file does not exist on disk it copies it from the
	 * fallback locator to the resulting real path.
	 * 
	 * @param location
	 *            [not null] the input location for resolving locations
	 * @param useFallBack
	 *            true if we should copy from the fallback locator
	 * @return a physical path
	 * @throws IOException
	 */
	private String getRealLocation(String location, boolean useFallBack) throws IOException {

		String realLocation = super.getRealLocation(location);
		if (useFallBack) {
			// Copies the default to disk only when no local file exists, so local edits are never
			// overwritten.
			if (!new File(realLocation).exists()) {
				InputStream is = fallBackLocator.getLocationStream(location);
				if (is != null) {
					FileUtil.copyStream(is, getPersistentStream(location));
				}
			}
		}
		return realLocation;
	}
}
