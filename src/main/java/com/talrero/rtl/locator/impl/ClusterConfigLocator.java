package com.talrero.rtl.locator.impl;

import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This StreamLocator is primarily meant to handle configuration files shared by
 * multiple nodes in a cluster.<br/>
 * <br/>
 * This StreamLocator extends FileLocator and has the following behavior:<br/>
 * <br/>
 * 1. reading a stream FIRST tries to read from local (cluster node) location
 * and if the file does not exist there it tries to read it from a shared
 * location: DB, and then from the default config fallback locator.<br/>
 * <br/>
 * 2. writing a stream writes to the local location if the file exists there,
 * otherwise to the shared location in DB (falling back to the local location
 * if DB gives no stream).<br/>
 * <br/>
 * The following methods are added to perform 2 other functions:<br/>
 * getConfig(String location) -get a config stream from shared location in DB
 * and write it to local location<br/>
 * putConfig(String location) -put a local config stream to shared location in
 * DB
 * 
 */
public class ClusterConfigLocator extends FileLocator {

	/**
	 * Reads fall from the local file to the database, then to the bundled defaults.
	 */
	private static Logger logger = LoggerFactory.getLogger(ClusterConfigLocator.class);
	
	DBConfigLocator sharedConfigLocator;

	/**
	 * The default path comes from the default.config.path system property and is read once per
	 * instance; the bundle locator is used under OSGi, the class loader otherwise.
	 */
	IStreamLocator fallBackLocator = (RuntimeUtil.isInOsgiRuntime() 
									  ? new BundleLocator(System.getProperty("default.config.path", "config/default/"))
									  : new ClassLocator(System.getProperty("default.config.path", "config/default/")));

	/**
	 * the class constructor.
	 * 
	 * @throws InitializationException
	 */
	public ClusterConfigLocator() throws InitializationException {
		super();
		// The shared locator is created here and in the two-argument constructor.
		sharedConfigLocator = new DBConfigLocator();
		if( logger.isDebugEnabled() ) {
			logger.debug("sharedConfigLocator is: " + sharedConfigLocator.getClass().getName());
			logger.debug("fallbackLocator is: " + fallBackLocator.getClass().getName());
		}
	}

	/**
	 * the class constructor.
	 * 
	 * @param dir
	 *            the directory from which locations should be resolved for
	 *            streams
	 * @param protocol
	 *            the key used to reference this in the system
	 */
	public ClusterConfigLocator(String dir, String protocol) {
		super(dir, protocol);
		try {
			sharedConfigLocator = new DBConfigLocator();
		} catch (Exception e) {
			logger.error("Could not create sharedConfigLocator", e);
		}
	}

	/**
	 * this method resolves the location as a stream, try to read from local,
	 * shared or fallback location.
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
		// Uses FileLocator's own resolution, not the overridden one, so the fallback path is never
		// mistaken for a local file.
		String fileLocation = super.getRealLocation(location);
		InputStream is = null;
		if (fileLocation != null) {
			File file = new File(fileLocation);
			if (file.exists()) {
				is = new FileInputStream(file);
				return is;
			}
		}
				
		is = sharedConfigLocator.getLocationStream(location);
		if (is != null) {
			return is;
		}

		is = fallBackLocator.getLocationStream(location);

		
		return is;
	}

	/**
	 * this method resolves the location as an output stream to be used. this
	 * stream writes to the existing local file, otherwise to shared DB
	 * location, otherwise to a new local file
	 * 
	 * @param location
	 *            [not null] the location to be resolved for output
	 * @return an OutputStream for the resolved location
	 * @exception IOException
	 *                if any exception is encountered
	 */
	@Override
	public OutputStream getPersistentStream(String location) throws IOException {
		// An existing local file is overwritten in place and the database is not touched.
		String fileLocation = super.getRealLocation(location);
		if (fileLocation != null) {
			File file = new File(fileLocation);
			if (file.exists()) {
				return new FileOutputStream(file);
			}
		}
		
		OutputStream persistentStream = sharedConfigLocator.getPersistentStream(location);
		if( persistentStream == null ) {
			// Without a database stream, a new local file is written, but its parent directory is
			// not created here.
			if (fileLocation != null)
			{
				File file = new File(fileLocation);
				return new FileOutputStream(file);			
			}
			return null;
		}
		
		return persistentStream;
	}

	/**
	 * Gets shared config stream from db (or the fallback locator) and writes
	 * it to local location
	 * 
	 * @param location
	 *            [not null] the location of the config
	 * @return true if a config stream was found and written locally
	 * @exception IOException
	 *                if any exception is encountered
	 */
	public boolean getConfig(String location) throws IOException 
	{
		// A database copy is preferred; the bundled default is used only when the database has
		// none.
		InputStream configStream = sharedConfigLocator.getLocationStream(location);
		if (configStream == null) {
			configStream = fallBackLocator.getLocationStream(location);			
		}

		if (configStream != null) {
			String fileLocation = super.getRealLocation(location);
			File file = new File(fileLocation);
			// Parent directories are created so the first download into a new node directory
			// succeeds.
			file.getParentFile().mkdirs();
			OutputStream localConfigStream = new FileOutputStream(file);

			FileUtil.copyStream(configStream,localConfigStream);

			// Streams are closed only on success; a failed copy leaves both open.
			localConfigStream.close();
			configStream.close();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Write local persistent stream to db
	 * 
	 * @param location
	 *            [not null] the location of the local config
	 * @return true if the local config was written to db
	 * @exception IOException
	 *                if any exception is encountered
	 */
	public boolean putConfig(String location) throws IOException {
		InputStream localConfigStream = super.getLocationStream(location);

		if (localConfigStream != null) {
			// Only the file name after the last '/' is used as the database key, so files of the
			// same name in different folders share one entry.
			int indlash= location.lastIndexOf('/');
			String filename = location.substring(indlash+1);
			OutputStream sharedConfigStream = sharedConfigLocator
					.getPersistentStream(filename);
			if (sharedConfigStream == null)
				return false;
			FileUtil.copyStream(localConfigStream,sharedConfigStream);

			localConfigStream.close();
			sharedConfigStream.close();
			return true;

		} else {
			return false;
		}

	}

	/**
	 * Delete config file
	 */
	public boolean deleteConfig(String location) throws IOException {

		sharedConfigLocator.deleteConfig(location);

		// Always reports true; the result of the database delete is not checked.
		return true;
	}  

	
	@Override
	public String getRealLocation(String location) throws IOException 
	{

		// First check the local directory
		String fileLocation = super.getRealLocation(location);
		// An existing local file wins; otherwise the path comes from the fallback, never from the
		// database.
		if ((fileLocation != null) && new File(fileLocation).exists())
			return fileLocation;

		// else get from the fallback locator
		return fallBackLocator.getRealLocation(location);		
	}
	
	
}
