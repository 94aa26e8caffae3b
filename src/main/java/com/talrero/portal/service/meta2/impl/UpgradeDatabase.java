/*
 * Runs at initialization and, when a "version" property is set and the build reports an upgrade,
 * executes the install.sql script for the configured database server type and that version. The
 * script path is built from the portal.home system property plus bin, db, scripts, the server name
 * and the version. A missing script is skipped silently, and failures are raised as
 * PortalException.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeDatabase implements IInitializable
{
	private static Logger logger = LoggerFactory.getLogger (UpgradeDatabase.class);
	
	public UpgradeDatabase() { }

	public void init(IComponentData data, String phase)
		throws InitializationException
	{
		try
		{
			String version = (String)data.getProperties().get ("version");
			// A missing or empty version skips the upgrade entirely.
			if (StringTools.notEmpty (version))
			{
				runUpgrade (version);
			}
		}
		catch (PortalException e)
		{
			// A property or script failure is wrapped so that initialization fails.
			throw new InitializationException (e, 2);
		}
	}

	public void shutdown()
	{
	}
	
	public static void runUpgrade (String version)
		throws PortalException
	{
		// if this is not an upgrade, do nothing
		if (!BuildVersion.isUpgrade())
		{
			return;
		}
		
		String dbHome = PathUtil.appendPath (System.getProperty ("portal.home"), "bin");
		dbHome = PathUtil.appendPath (dbHome, "db");
		dbHome = PathUtil.appendPath (dbHome, "scripts");
		
		String serverName = null;
		// The numeric default server type selects the script subfolder: mysql, mssql or oracle.
		int serverTypeId = DataManager.getDefaultServerType();
		// server type ids: 1 = MS SQL, 2 = Oracle, 8 = MySQL
		switch (serverTypeId)
		{
			case ISqlWorker.SERVERTYPE_MYSQL:
				serverName = "mysql";
				break;
			case ISqlWorker.SERVERTYPE_MSSQL:
				serverName = "mssql";
				break;
			case ISqlWorker.SERVERTYPE_ORACLE:
				serverName = "oracle";
				break;
		}
		dbHome = PathUtil.appendPath (dbHome, serverName);
		dbHome = PathUtil.appendPath (dbHome, version);
		String scriptName = PathUtil.appendPath (dbHome, "install.sql");
		File install = new File (scriptName);
		// Versions with no install.sql are treated as needing no upgrade.
		if (!install.exists())
		{
			return;
		}

		try
		{
			logger.info ("Running database upgrade script: " + scriptName);
			DataManager.executeSqlScriptFile (scriptName);
		}
		catch (Exception e)
		{
			// Any error from running the script, checked or not, is rethrown as a PortalException.
			throw new PortalException (e);
		}
	}
}
