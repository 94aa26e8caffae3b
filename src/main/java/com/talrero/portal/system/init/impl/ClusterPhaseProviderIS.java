/*
 * Supplies the cluster phase steps for this setup. The database step registers a cluster config
 * locator that maps "config:/" to the config folder under the local root, then initializes
 * ConnectionManager; an IOException becomes an InitializationException with code 2. The locator
 * step adds a database config locator after the parent's, and bootstrap logging is left as a
 * no-op.
 */
package com.talrero.portal.system.init.impl;

import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.impl.ClusterConfigLocator;
import com.talrero.rtl.locator.impl.DBConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.IOException;

public class ClusterPhaseProviderIS extends ClusterPhaseProvider {
	protected void initializeDatabaseConfigLocator() throws InitializationException
	{
		try
		{
			String root = getLocalConfigRootPath();
			// The locator is registered before ConnectionManager.init runs.
			StreamLocatorFactory.getStreamLocatorFactory()
					.registerLocator(ClusterConfigLocator.class.getName(), "config:/", PathUtil.appendPath(root, "config"));
			ConnectionManager.init();
		}
		catch (IOException e)
		{
			throw new InitializationException(e, 2);
		}
	}

	protected String getLocalConfigRootPath() throws IOException {
		// An empty relative path resolves the root location itself.
		return FileUtil.getRealLocationAtIS("");
	}

	@Override
	protected void initializeLocator() throws IOException
	{
		super.initializeLocator();
		// Register the database locator.
		FileUtil.getStreamLocatorFactory().registerLocator(new DBConfigLocator(""));
	}

	protected void initializeBootstrapLogging() throws InitializationException {
		// Bootstrap logging is intentionally not initialized here.
	}

}
