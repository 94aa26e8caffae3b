package com.talrero.rtl.locator.impl;

import com.talrero.portal.event.system.impl.DistributedConfigChangedEvent;
import com.talrero.portal.service.cache.impl.ConfigCache;
import com.talrero.portal.service.cache.impl.ConfigCache.MwsConfig;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.boot.PortalBootManager;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.Base64;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.PathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;

/**
 *  This class allows to create persistent stream, but it is not valid for all configuration files. The limitations are driven by these conditions below:
 *    <p>1) It supports configuration files. 
 *    <p>2) There are files which can be configured only by filesystem. Hence 
 *          if <code>getPersistentStream(String location)</code> or <code>getLocationStream(String location)</code>
 *          is executed with one of these file names, it will return NULL:
 *          <p>deployMap.properties</p>
 *          <p>maintenance.xml</p>
 *    <p>3) Content is written as base64 with the extra indicator "{base64}", which identifies
 *          whether content is stored as text or base64.
 */
public class DBConfigLocator implements IStreamLocator {

	private static final String UTF_8 = "UTF-8";
	/**
	 * Rows are keyed by the path with any protocol stripped and slashes forward, as produced by
	 * getPath.
	 */
	private static final String SELECT_QUERY = "SELECT FILE_CONTENT FROM MWS_CONFIG WHERE FILE_PATH=?";
	private static final String UPDATE_QUERY = "UPDATE MWS_CONFIG SET FILE_CONTENT=?,LAST_UPDATED=? WHERE FILE_PATH=?";
	/**
	 * Deletion is a rename: the row's path gets a ".bak" suffix, so the content stays in the table
	 * under the backup name.
	 */
	private static final String DELETE_QUERY = "UPDATE MWS_CONFIG SET FILE_PATH=?,LAST_UPDATED=? WHERE FILE_PATH=?";
	/**
	 * Removes an earlier backup first, so the rename cannot leave two rows under the same ".bak"
	 * path.
	 */
	private static final String PURGE_QUERY = "DELETE FROM MWS_CONFIG WHERE FILE_PATH=?";
	
	private static final String INSERT_QUERY = "INSERT INTO MWS_CONFIG (FILE_CONTENT,LAST_UPDATED,FILE_PATH) VALUES (?,?,?)";
	public final static String PROTOCOL = "dbconfig:/";

	private String m_datasource = "default";

	/**
	 * Marks stored content as base64; content without it is read as plain UTF-8 text, so both
	 * forms can be read back.
	 */
	private static final String BASE64_PREFIX = "{base64}";
	private ConfigCache cache;

	
	/**
	 * Matched against the last path segment only, so these names are refused in any directory.
	 */
	private static final Collection<String> notAllowedInDb = new ArrayList<String>(1);

	static {
		notAllowedInDb.add("deployMap.properties");
		notAllowedInDb.add("maintenance.xml");
	}

	/**
	 * Creates a locator on the default datasource. A config cache is used only
	 * when no current portal version is known; otherwise the database is accessed directly.
	 * 
	 * @throws InitializationException
	 */
	public DBConfigLocator() throws InitializationException {

		// No current version: use a config cache
		if (PortalBootManager.getCurrentVersion() == null) {
			// Only set when no current version is known; every other branch then goes straight to
			// the database.
			this.cache = new ConfigCache();
			this.cache.init(new SimpleComponentData(Collections.EMPTY_MAP, null), null);
		}
	}
	
	/**
	 * Creates a locator using the given datasource, without a config cache.
	 * 
	 * @param datasource
	 */
	public DBConfigLocator(String datasource) {
		
		m_datasource = datasource;
	}

	/*
	 * @see com.talrero.rtl.locator.IStreamLocator#init(java.util.Properties)
	 */
	public void init(Properties config) throws IOException {
	}
	
	/** 
	 * @param location - the config location
	 * @return path to config
	 */
	private String getPath(String location) {
		// stored under the bare name, as ClusterConfigLocator and ConfigManager store it
		return PathUtil.removeStartingSlash(PathUtil.ensureNoProtocolInPath(PathUtil.ensureForwardSlashes(location)));
	}

	/*
	 * @see com.talrero.rtl.locator.IStreamLocator#getLocationStream(java.lang.String)
	 */
	public InputStream getLocationStream(String location) throws IOException {
		// check if the file is allowed to be read from local DB
		String filename = location.substring(location.lastIndexOf('/') + 1);
		if (notAllowedInDb.contains(filename)) {
			return null;
		}
		
		String fileContent = null;
		if (cache != null) {
			// A missing cache entry is treated the same as a missing row: null is returned.
			fileContent = Optional.ofNullable(cache.getConfig(getPath(location))).map(MwsConfig::getFileContent).orElse(null);
		} else {
			
			try (ISqlWorker worker = DataManager.createWorker(m_datasource)) {
				ResultSet rs = worker.executeQuery(SELECT_QUERY, new String[] { getPath(location) }, null);
				if (rs.next()) {
					fileContent = rs.getString(1);
				}
			} catch (Exception e) {
				// Only the message is kept, so the cause and its stack trace are lost to callers.
				throw new IOException(e.getMessage());
			}
		}
		
		if (fileContent != null) {
			byte[] bytes;
			// if fileContent prefixed with {base64}, decode it
			if (fileContent.startsWith(BASE64_PREFIX)) {
				// For example "{base64}QUJD" decodes to the three bytes of "ABC".
				String trimmedString = fileContent.substring(BASE64_PREFIX.length());
				bytes = Base64.decode(trimmedString.getBytes(UTF_8));
			} else {
				bytes = fileContent.getBytes(UTF_8);
			}
			return new ByteArrayInputStream(bytes);
		} else {
			return null;
		}
	}
	
	public void deleteConfig(String location) throws IOException {
		try (ISqlWorker worker = DataManager.createWorker(m_datasource)) {
			String path = getPath(location);
			String backupName = path + ".bak";
			// Drops any older backup first so the rename below does not collide with it.
			worker.executeUpdate(PURGE_QUERY, new Object[] { backupName }, null);
			// Timestamp is epoch milliseconds, the same form close() writes.
			worker.executeUpdate(DELETE_QUERY, new Object[] { backupName,  new Date().getTime(), path }, null);
			if (cache != null) {
				cache.invalidateConfig(backupName);
				cache.invalidateConfig(path);
			}
			fireConfigChangedEvent(location);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	
	/*
	 * @see com.talrero.rtl.locator.IStreamLocator#getPersistentStream(java.lang.String)
	 */
	public OutputStream getPersistentStream(String location) throws IOException {
		// check if the file is allowed to be stored in the local DB
		String filename = location.substring(location.lastIndexOf('/') + 1);
		if (notAllowedInDb.contains(filename)) {
			return null;
		}
		
		// Nothing reaches the database until close(); the whole content is buffered in memory.
		return new ByteArrayOutputStream() {
			boolean closed = false;

			/**
			 * Finalization is basically a fail-safe 
			 */
			@Override
			protected void finalize() throws Throwable {
				// Writes on garbage collection only when close() was never called or threw before
				// finishing.
				super.finalize();
				
				if (!closed) {
					this.close();
				}
			}

			@Override
			public void close() throws IOException {
				// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
				// still returns everything written.
				super.close();
				
				byte[] bytes = this.toByteArray();

				StringBuilder builder = new StringBuilder();
				builder.append(BASE64_PREFIX);
				// Always stored as base64 with the prefix, even for plain text, so any byte
				// content is preserved.
				builder.append(new String(Base64.encode(bytes), UTF_8));
				String config = builder.toString();

				long lastUpdated = new Date().getTime();
				try (ISqlWorker worker = DataManager.createWorker(m_datasource)) {
						String path = getPath(location);
					// Closing an empty stream deletes the config (renaming it to ".bak") rather
					// than storing empty content.
					if (bytes.length == 0) {
						// if size is 0 means, file is intended to be purged
						
						String bak = path + ".bak";
						worker.executeUpdate(PURGE_QUERY, new Object[] { bak }, null);
						worker.executeUpdate(DELETE_QUERY, new Object[] { bak, lastUpdated, path }, null);
						
						// Update the cache
						if (cache != null) {
							// invalidate any cached .bak entry
							cache.invalidateConfig(bak);
							// now rename the current config to .bak
							MwsConfig oldCfg = cache.getConfig(path);
							// The cache mirrors the rename: the old entry moves to the ".bak" key
							// so later reads of the path miss.
							cache.invalidateConfig(path);
							if (oldCfg != null) {
								oldCfg.setFilePath(bak);
								cache.putConfig(oldCfg);
							}
						}
					} else {
						// if size is greater then 0, check that the file name may be stored in the DB
						checkIfAllowedInDb(location);
						Object[] args = new Object[] { config, lastUpdated,  path };

						if (cache != null) {
							// Chooses update or insert from the cache alone, so a row missing from
							// the cache gets an insert.
							if (cache.getConfig(path) != null) {
								cache.invalidateConfig(path);
								worker.executeUpdate(UPDATE_QUERY, args, null);
							} else {
								worker.executeUpdate(INSERT_QUERY, args, null);
							}
							cache.putConfig(new MwsConfig(path, config));

						} else {
							// update
							int i = worker.executeUpdate(UPDATE_QUERY, args, null);
							if (i == 0) {
								worker.executeUpdate(INSERT_QUERY, args, null);
							}
						}
					}
					fireConfigChangedEvent(location);
				} catch (Exception e) {
					// Only the message is kept; closed stays false, so finalize will retry the
					// write.
					throw new IOException(e.getMessage());
				}

				// Set only after a successful write, which stops finalize writing a second time.
				closed = true;
			}
		};
	}

	public String getProtocol() throws IOException {
		
		return PROTOCOL;
	}

	public String getRealLocation(String location) throws IOException {
		// There is no file-system location for database content.
		throw new IllegalStateException("getRealLocation is not supported for DBConfigLocator");
	}

	private void checkIfAllowedInDb(String location) throws IOException {
		
		String filename = location.substring(location.lastIndexOf('/') + 1);
		if(notAllowedInDb.contains(filename)) {
			throw new IOException("This file is not intended to be stored in MWS configuration database and must remain local to the file system: " + filename);
		}
	}
	
	protected void fireConfigChangedEvent(String configFileName) {
 
		// during startup this method might be called prior system is ready
		// in this case the distribution layer might not be properly initialized
		if (PortalSystem.isReady()) {
			// Raised only once the system is ready; earlier changes are not distributed to other
			// nodes.
			new DistributedConfigChangedEvent(configFileName).raise();
		}
	}
}
